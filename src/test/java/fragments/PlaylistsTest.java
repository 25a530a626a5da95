/*
 * Tests of the new-playlists list, opened through HostActivity.openNewPlaylists with or without a
 * search query. They check that paging reaches all 12 catalog playlists, highest id first, and
 * that a query narrows the list and sets the toolbar title. They also check that pull-to-refresh
 * picks up playlists added to the shared catalog, and that the toolbar's navigation button returns
 * to the home screen.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import tj.yahya.ovozz.R;

public class PlaylistsTest extends HostTest {

    PlaylistsFragment open(String query) {
        host.openNewPlaylists(query);
        return (PlaylistsFragment) shown();
    }

    @Test
    public void pagesToTheEnd() {
        PlaylistsFragment playlists = open(null);
        waitFor(() -> playlists.playlists.size() == 12);
        assertEquals(12, playlists.playlists.get(0).getId());
        assertEquals(1, playlists.playlists.get(11).getId());
    }

    @Test
    public void searchShowsMatchingPlaylistsUnderItsTitle() {
        PlaylistsFragment playlists = open("morning");
        waitFor(() -> playlists.playlists.size() == 2);
        assertEquals("Playlists contain \"morning\"", playlists.toolbar.getTitle().toString());
        assertEquals("Morning Coffee", playlists.playlists.get(0).getTitle());
        assertEquals("Morning Mix", playlists.playlists.get(1).getTitle());
    }

    @Test
    public void refreshPutsNewerPlaylistsOnTop() {
        PlaylistsFragment playlists = open(null);
        waitFor(() -> playlists.playlists.size() == 12);
        JsonArray all = server.catalog.getAsJsonArray("playlists");
        // Ids 13 and 14 are above every existing id, so with the list ordered by id from the top
        // they must come first.
        for (int id = 13; id <= 14; id++) {
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", id);
            playlist.addProperty("title", "New " + id);
            playlist.add("tracks", new JsonArray());
            all.add(playlist);
        }
        try {
            // The listener is read from SwipeRefreshLayout's private field, so the refresh runs
            // without a swipe gesture.
            SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(playlists.swipeRefresh, "mListener");
            refresh.onRefresh();
            waitFor(() -> playlists.playlists.size() == 14);
            assertEquals(14, playlists.playlists.get(0).getId());
            assertEquals(13, playlists.playlists.get(1).getId());
            assertEquals(12, playlists.playlists.get(2).getId());
        } finally {
            // Index 13 is removed first, because removing 12 first would shift the second new
            // playlist down to index 12.
            all.remove(13);
            all.remove(12);
        }
    }

    @Test
    public void backArrowGoesBack() {
        Toolbar toolbar = open(null).getView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(shown() instanceof HomeFragment);
    }
}
