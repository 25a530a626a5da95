/*
 * Robolectric tests of ActivityTrack, opened with a type and an id as extras; type 4 loads no list
 * and type 5 loads one track by id. The tests drive the screen's buttons, list rows, seek bar,
 * lyrics, share and playlist dialog. They then check the shared ServicePlayer's queue, index,
 * position and shuffle flag, along with the icons, texts, toasts and intents the screen produces.
 * Fake looper time drives playback and animations, while waitFor gives real time for server
 * answers.
 */
package tj.yahya.ovozz;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import tj.yahya.ovozz.models.Track;

public class TrackScreenTest extends AppTest {

    ActivityTrack open(int type, int id) {
        Intent intent = new Intent(app, ActivityTrack.class).putExtra("type", type).putExtra("id", id);
        ActivityTrack screen = Robolectric.buildActivity(ActivityTrack.class, intent).setup().get();
        // Type 4 gives no list, so only the bound player is waited for; the other types also wait
        // for the loaded tracks.
        waitFor(() -> screen.player != null && (type == 4 || !screen.loadedTracks.isEmpty()));
        return screen;
    }

    /** The screen, playing its list through the fab. */
    static ActivityTrack playAll(ActivityTrack screen) {
        screen.fab.performClick();
        waitFor(() -> screen.player.isPlaying() && screen.tracks != null);
        return screen;
    }

    ActivityTrack playing(int id) {
        // Type 5 loads the single track with this id, so the queue holds just that track.
        return playAll(open(5, id));
    }

    static List<Integer> ids(List<Track> tracks) {
        List<Integer> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.getId());
        }
        return ids;
    }

    static int iconOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    void click(RecyclerView list, int position) {
        idleFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click is done only when the player is playing with its index moved to the clicked
        // row.
        waitFor(() -> player.isPlaying() && player.getCurrentIndex() == position);
    }

    @Test
    public void listsTracksOfEachType() {
        // Each expected list is the catalog's tracks for that album, artist, playlist or category,
        // in the order the server returns them.
        assertEquals(asList(12, 1), ids(open(0, 1).loadedTracks));
        assertEquals(asList(11, 8), ids(open(1, 11).loadedTracks));
        assertEquals(asList(12, 9, 6, 3), ids(open(2, 1).loadedTracks));
        assertEquals(asList(11, 6, 1), ids(open(3, 1).loadedTracks));
        assertEquals(asList(7), ids(open(5, 7).loadedTracks));
        assertNull(open(4, 0).trackList.getAdapter());
    }

    @Test
    public void fabAndRowsPlayFromTheLoadedList() {
        // With no list loaded, the fab only shows a toast and starts nothing.
        open(4, 0).fab.performClick();
        assertEquals(app.getString(R.string.do_not_have_any_song_to_play), ShadowToast.getTextOfLatestToast());
        ActivityTrack screen = playAll(open(2, 1));
        assertEquals(asList(12, 9, 6, 3), ids(player.getQueue()));
        assertEquals(0, player.getCurrentIndex());
        click(screen.trackList, 2);
        assertEquals("Dil", screen.titleView.getText().toString());
    }

    @Test
    public void controlsDriveThePlayer() {
        ActivityTrack idle = open(4, 0);
        // With nothing queued, none of these buttons may start playback, which the null queue
        // below confirms.
        for (View button : asList(idle.btnNext, idle.btnPrev, idle.btnShare, idle.btnLyrics, idle.btnAddToPlaylist)) {
            button.performClick();
        }
        assertNull(player.getQueue());
        ActivityTrack screen = playAll(open(2, 1));
        // Prev from the first of four tracks wraps to index 3, and next from there wraps back to
        // 0.
        screen.btnPrev.performClick();
        waitFor(() -> player.isPlaying() && player.getCurrentIndex() == 3);
        screen.btnMiniNext.performClick();
        waitFor(() -> player.isPlaying() && player.getCurrentIndex() == 0);

        screen.btnPlay.performClick();
        // While paused both buttons show play icons; while playing they show stop icons.
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, iconOf(screen.btnPlay));
        assertEquals(R.drawable.ic_play_no_circle, iconOf(screen.btnMiniPlayPause));
        screen.btnMiniPlayPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_stop, iconOf(screen.btnPlay));
        assertEquals(R.drawable.ic_stop_no_circle, iconOf(screen.btnMiniPlayPause));

        // The drag is simulated by calling the listener hooks around setProgress; the 200 ms idle
        // checks that the screen's updates leave the bar at 50 while it is held.
        screen.onStartTrackingTouch(screen.seekTrack);
        screen.seekTrack.setProgress(50);
        idleFor(200);
        assertEquals(50, screen.seekTrack.getProgress());
        screen.onStopTrackingTouch(screen.seekTrack);
        idleFor(0);
        // 50 percent of 185000 ms is 92500 ms, which formatTime shows as 1:32 once the leftover
        // 500 ms are dropped.
        assertEquals(92500, player.getCurrentPosition());
        idleFor(200);
        assertEquals("3:05", screen.totalTimeView.getText().toString());
        assertEquals("1:32", screen.elapsedTimeView.getText().toString());
        assertEquals(50, screen.seekTrack.getProgress());

        screen.btnShuffle.performClick();
        assertEquals(R.drawable.ic_shuffle_gr, iconOf(screen.btnShuffle));
        assertTrue(ReflectionHelpers.<Boolean>getField(player, "shuffle"));
        screen.btnRepeat.performClick();
        assertEquals(R.drawable.ic_repeat_gr, iconOf(screen.btnRepeat));
        // Running the whole duration ends the track; with repeat on, the player starts index 0
        // again instead of moving on.
        idleFor(DURATION);
        waitFor(() -> player.isPlaying());
        assertEquals(0, player.getCurrentIndex());
        screen.btnRepeat.performClick();
        screen.btnShuffle.performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(player, "shuffle"));
        // With repeat clicked again and shuffle off, ending the track at index 3 moves on to index
        // 0 rather than replaying it.
        screen.btnPrev.performClick();
        waitFor(() -> player.isPlaying() && player.getCurrentIndex() == 3);
        idleFor(DURATION);
        waitFor(() -> player.isPlaying() && player.getCurrentIndex() == 0);
        assertEquals("Navo", screen.titleView.getText().toString());
    }

    @Test
    public void buffersThenShowsTheTrackWithItsArtists() {
        // This track's media takes 500 ms to prepare, so the screen stays in its loading state
        // until the looper passes that time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://music.example/audio/4.mp3"),
                new ShadowMediaPlayer.MediaInfo(DURATION, 500));
        ActivityTrack screen = open(5, 4);
        screen.fab.performClick();
        idleFor(100);
        String loading = app.getString(R.string.loading);
        assertEquals(loading, screen.titleView.getText().toString());
        assertEquals(loading, screen.miniArtistView.getText().toString());
        assertEquals(View.INVISIBLE, screen.btnPlay.getVisibility());
        idleFor(500);
        assertEquals("Falak", screen.titleView.getText().toString());
        assertEquals("Shabnam ft. Bakhtiyor", screen.artistView.getText().toString());
        assertEquals(View.VISIBLE, screen.btnMiniPlayPause.getVisibility());
        assertEquals("Sitora & Friends", playing(2).miniArtistView.getText().toString());
    }

    String lyricsOf(ActivityTrack screen) {
        screen.btnLyrics.performClick();
        LinearLayout indicator = screen.findViewById(R.id.wrapIndicator);
        // The lyrics request is over once the loading indicator is gone, however it ended.
        waitFor(() -> indicator.getVisibility() == View.GONE);
        return ((TextView) screen.findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void showsOwnOrFoundLyricsElseNotFound() throws Exception {
        String notFound = app.getString(R.string.not_found_lyrics);
        // Depending on the catalog entry, lyrics come from the track itself or from a lookup;
        // tracks 12 and 2 have neither, so they show the not-found text.
        assertEquals("Lyrics of Sunrise, line one\nline two", lyricsOf(playing(1)));
        assertEquals("Bahor omad, line one\nline two", lyricsOf(playing(5)));
        assertEquals(notFound, lyricsOf(playing(12)));
        assertEquals(notFound, lyricsOf(playing(2)));
        ActivityTrack screen = playing(3);
        int port = server.getPort();
        // A refused connection must also end in the not-found text; the server is rebuilt on the
        // same port in finally so later tests still reach it.
        server.stop();
        try {
            assertEquals(notFound, lyricsOf(screen));
        } finally {
            server = new ApiServer(ApiServer.CATALOG, port);
        }
        ActivityTrack errorScreen = playing(6);
        // An error status with no body must end the same way as no connection.
        whileAnsweringErrors(() -> assertEquals(notFound, lyricsOf(errorScreen)));
    }

    @Test
    public void sharesTextOrOpensTheDetailPage() {
        ActivityTrack screen = playing(1);
        screen.btnShare.performClick();
        // Track 1 is shared as text through a chooser, while track 5 instead opens a page with
        // ACTION_VIEW.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sunrise - Manija", send.getStringExtra(Intent.EXTRA_TEXT));
        screen = playing(5);
        screen.btnShare.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://music.example/detail?id=bahor", view.getDataString());
    }

    @Test
    public void addsTheTrackToThePickedPlaylist() {
        ActivityTrack screen = playing(1);
        screen.btnAddToPlaylist.performClick();
        idleFor(100);
        // The playlist picker is the dialog fragment tagged "dialog", whose view is the list
        // itself.
        RecyclerView list = (RecyclerView) screen.getFragmentManager().findFragmentByTag("dialog").getView();
        // All 12 playlists must be listed before row 1 is clicked; reopening playlist 11
        // afterwards shows whether the server stored the track.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        idleFor(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "Added to Party".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ids(open(2, 11).loadedTracks).contains(1));
    }

    @Test
    public void queuePlaysAClickedTrackAndHandsOnItsNewOrder() {
        ActivityTrack screen = playAll(open(2, 1));
        screen.btnList.performClick();
        // The queue list is reached through the screen's private ItemTouchHelper, which holds both
        // the RecyclerView and the drag callback.
        ItemTouchHelper helper = ReflectionHelpers.getField(screen, "queueTouchHelper");
        RecyclerView list = ReflectionHelpers.getField(helper, "mRecyclerView");
        click(list, 1);
        assertEquals(9, player.getQueue().get(1).getId());
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        // Moving row 0 to row 2 reorders 12, 9, 6, 3 into 9, 6, 12, 3, and the player must take
        // that order.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        waitFor(() -> player.isPlaying() && player.getCurrentIndex() == 2);
        assertEquals(asList(9, 6, 12, 3), ids(player.getQueue()));
    }

    @Test
    public void backCollapsesThePanelFirstAndTheMiniPlayerFades() {
        ActivityTrack screen = open(4, 0);
        assertEquals("Ad", ((TextView) ((LinearLayout) screen.findViewById(R.id.adView)).getChildAt(0)).getText());
        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        // The mini player is hidden while the panel is expanded and shown again once the panel
        // collapses.
        assertEquals(View.GONE, screen.miniPlayback.getVisibility());
        // The first back press only collapses the panel; the screen finishes on the second.
        screen.onBackPressed();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, screen.miniPlayback.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upArrowClosesTheScreen() {
        ActivityTrack screen = open(4, 0);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closedScreenUnbindsAndStopsItsProgress() {
        playing(1);
        ActivityController<ActivityTrack> closed = Robolectric.buildActivity(ActivityTrack.class,
                new Intent(app, ActivityTrack.class).putExtra("type", 4)).setup();
        // Waiting for message 0 shows that progress updates were scheduled; after destroy, none
        // may remain queued.
        waitFor(() -> closed.get().handler.hasMessages(0));
        closed.pause().stop().destroy();
        assertFalse(closed.get().handler.hasMessages(0));
        // The connection the screen bound with must be among those unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(ReflectionHelpers.getField(closed.get(), "serviceConnection")));
    }

    static void settle(SlidingUpPanelLayout panel) {
        // Each 16 ms step advances the panel's scroll by hand until it leaves DRAGGING, and the
        // last 400 ms lets the mini player's fade finish.
        do {
            idleFor(16);
            panel.computeScroll();
        } while (panel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING);
        idleFor(400);
    }
}
