/*
 * Static helpers for the player screen. They turn milliseconds into m:ss text and map a playback
 * position to a 0–100 seek-bar value and back. They also turn HTML entities in API text into
 * characters, start share and view intents, and pass ad setup and banner loading on to AdStandIn.
 * The methods keep no state, so they can be called in any order, but each loadBanner call adds
 * another view to the layout.
 */
package tj.yahya.ovozz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.LinearLayout;

import ads.AdStandIn;
import tj.yahya.ovozz.models.Track;

/**
 * Helpers for the player screen: time and seek conversions, text, sharing, and the ads.
 */
public class AdHelper {

    /** 185000 ms gives "3:05". */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Only the seconds are padded, and minutes are not capped at an hour, so 3725000 ms gives
        // "62:05".
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    /** The position as a percent of the duration, 0 when the duration is 0. */
    public static int toPercent(long position, long duration) {
        return duration == 0 ? 0 : (int) (position * 100 / duration);
    }

    public static int toPosition(int percent, int duration) {
        // The long cast keeps percent * duration from overflowing int; 50 percent of 185000 ms
        // gives 92500.
        return (int) ((long) percent * duration / 100);
    }

    /** The API's text with its HTML entities, such as &amp;amp;, made into their characters. */
    public static String cleanText(String text) {
        return Html.fromHtml(text).toString();
    }

    public static void shareTrack(Activity activity, Track track) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track.getTitle() + " - " + track.getArtistName());
        activity.startActivity(Intent.createChooser(intent, track.getTitle()));
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void initAds(Context context) {
        AdStandIn.init(context);
    }

    public static void loadBanner(Context context, LinearLayout layout) {
        AdStandIn.loadBanner(context, layout);
    }
}
