/*
 * A started and bound service that plays a queue of tracks with one MediaPlayer. Playback starts
 * from a broadcast or a direct playTrack call. Each track is reset, prepared asynchronously, then
 * started in onPrepared, and completion picks the next index by the repeat and shuffle flags.
 * prepared guards the position and duration getters while a track loads.
 */
package tj.yahya.ovozz.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import tj.yahya.ovozz.models.Track;

/**
 * Plays a queue of tracks. It broadcasts BUFFERING while a track prepares and UPDATE_UI once it
 * plays, and plays what HomeFragment's ON_TRACK_CLICK_PLAY broadcast asks for.
 */
public class ServicePlayer extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    public class PlayerBinder extends Binder {
        public ServicePlayer getService() {
            return ServicePlayer.this;
        }
    }

    /**
     * Binding hands out this Binder, whose getService gives callers the running service for direct
     * calls.
     */
    private final IBinder binder = new PlayerBinder();
    MediaPlayer mediaPlayer;
    ArrayList<Track> queue;
    int currentIndex, bufferedPercent;
    /**
     * currentIndex is a position in queue. bufferedPercent is the last value MediaPlayer reported,
     * from 0 to 100. prepared is true only between onPrepared and the next playTrack.
     */
    boolean shuffle, repeat, prepared;

    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("ON_TRACK_CLICK_ITEM");
            // The queue is whatever list the sender serialized, such as NewReleasesFragment's
            // loaded items.
            playTrack(bundle.getInt("TRACK_INDEX"), (ArrayList<Track>) bundle.getSerializable("TRACKS"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // The receiver is registered for the service's whole life and unregistered in onDestroy.
        registerReceiver(clickReceiver, new IntentFilter("tj.yahya.ovozz.ON_TRACK_CLICK_PLAY"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(clickReceiver);
        mediaPlayer.release();
        super.onDestroy();
    }

    /** Makes tracks the queue and plays the one at index. */
    public void playTrack(int index, ArrayList<Track> tracks) {
        queue = tracks;
        currentIndex = index;
        prepared = false;
        bufferedPercent = 0;
        // MediaPlayer accepts setDataSource only when idle, so it is reset first, which also stops
        // the previous track.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(tracks.get(index).getUrl());
        } catch (IOException e) {
            Log.e("ServicePlayer", "can't play " + tracks.get(index).getUrl(), e);
            // On failure nothing plays and no broadcast is sent, but queue and currentIndex
            // already point at the failed track.
            return;
        }
        sendBroadcast(new Intent("tj.yahya.ovozz.ServicePlayer.BUFFERING"));
        // Preparing runs in the background; onPrepared starts playback, so the player is not
        // started here.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // From here on, getDuration and getCurrentPosition read the real player.
        prepared = true;
        mp.start();
        sendBroadcast(new Intent("tj.yahya.ovozz.ServicePlayer.UPDATE_UI"));
    }

    /** Repeat plays the same track again, shuffle a random one, else the next, wrapping to the first. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int next = currentIndex;
        if (!repeat) {
            // queue is non-empty here, since playTrack has already read an item from it. With 5
            // tracks and index 4, the next index is (4 + 1) % 5 = 0. Shuffle may pick the current
            // index again.
            next = shuffle ? new Random().nextInt(queue.size()) : (currentIndex + 1) % queue.size();
        }
        playTrack(next, queue);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream has loaded, not the play position.
        bufferedPercent = percent;
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /** In ms; 0 while the track prepares. */
    public int getDuration() {
        // prepared stays false from playTrack until onPrepared, so the UI gets 0 rather than
        // asking the player mid-prepare.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }

    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /** null until something was played. */
    public ArrayList<Track> getQueue() {
        return queue;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
