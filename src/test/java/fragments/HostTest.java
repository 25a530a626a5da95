/*
 * Base for the fragment tests. Before each test it builds HostActivity, takes the fragment in
 * android.R.id.content as the home screen and runs the looper until all five sections hold their
 * expected counts. The helpers advance the paused main looper in fake time before they read the
 * shown fragment or click a row. Results are checked either through the next started activity's
 * intent or through the player's queue and index.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;

import tj.yahya.ovozz.ActivityTrack;
import tj.yahya.ovozz.AppTest;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.fragments.host.HostActivity;

/** Starts the app and waits for the home screen. */
public abstract class HostTest extends AppTest {

    HostActivity host;
    HomeFragment home;

    @Before
    public void showHome() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        home = (HomeFragment) shown();
        waitFor(() -> home.categories.size() == 4 && home.tracks.size() == 10 && home.albums.size() == 10
                && home.artists.size() == 10 && home.playlists.size() == 10);
    }

    Fragment shown() {
        idleFor(100);
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static void clickRow(RecyclerView list, int position) {
        idleFor(100);
        // A row's view holder exists only once it is laid out. The list is therefore scrolled
        // there and the looper run again; otherwise findViewHolderForAdapterPosition would return
        // null.
        list.scrollToPosition(position);
        idleFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static RecyclerView listOf(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The track screen that was opened, checked for its type and id. */
    Intent assertOpened(int type, int id) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityTrack.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(id, intent.getIntExtra("id", -1));
        return intent;
    }

    /** The track at position was played with the whole list as the queue. */
    void assertPlayed(int position, RecyclerView.Adapter list) {
        waitFor(() -> player.isPlaying());
        assertEquals(position, player.getCurrentIndex());
        assertEquals(list.getItemCount(), player.getQueue().size());
        assertEquals(12, player.getQueue().get(0).getId());
    }
}
