/*
 * Robolectric tests of the home screen, run after HostTest has loaded all five sections from the
 * test API server. A click on a section row is checked either by the ActivityTrack intent it
 * starts (a type and an id) or by what the player plays. Each "more" button opens a paged list
 * whose rows are checked the same way. One test rebuilds the host while every request fails.
 */
package fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import tj.yahya.ovozz.fragments.host.HostActivity;

public class HomeTest extends HostTest {

    @Test
    public void homeClicksOpenTheirScreens() {
        clickRow(home.albumsList, 1);
        assertOpened(0, 2);
        clickRow(home.artistsList, 1);
        assertOpened(1, 2);
        clickRow(home.playlistsList, 1);
        // The expected ids follow the catalog's order in each section, so playlist row 1 is id 11
        // while album and artist row 1 is id 2.
        assertOpened(2, 11);
        clickRow(home.categoriesList, 1);
        assertEquals("Folk", assertOpened(3, 2).getStringExtra("title"));
        clickRow(home.newReleasesList, 2);
        assertPlayed(2, home.trackAdapter);
    }

    @Test
    public void errorAnswersLeaveTheSectionsEmpty() throws Exception {
        whileAnsweringErrors(() -> {
            host = Robolectric.buildActivity(HostActivity.class).setup().get();
            home = (HomeFragment) shown();
            // With nothing to count on, real time is given for the failing requests to come back
            // before the sections are counted.
            idleReal(1000);
        });
        assertEquals(0, home.albums.size() + home.artists.size() + home.playlists.size() + home.tracks.size()
                + home.categories.size());
    }

    @Test
    public void moreButtonsOpenPagedListsWhoseClicksOpenTheirs() {
        home.moreAlbumsButton.performClick();
        AlbumsFragment albums = (AlbumsFragment) shown();
        waitFor(() -> albums.items.size() >= 10);
        clickRow(listOf(albums), 0);
        assertOpened(0, 1);

        host.goBack();
        home.moreArtistsButton.performClick();
        ArtistsFragment artists = (ArtistsFragment) shown();
        waitFor(() -> artists.items.size() >= 10);
        clickRow(listOf(artists), 0);
        assertOpened(1, 1);

        host.goBack();
        home.moreNewPlaylistsButton.performClick();
        PlaylistsFragment playlists = (PlaylistsFragment) shown();
        waitFor(() -> playlists.playlists.size() >= 10);
        clickRow(listOf(playlists), 0);
        assertOpened(2, 12);

        host.goBack();
        home.moreCategoryButton.performClick();
        CategoriesFragment categories = (CategoriesFragment) shown();
        waitFor(() -> categories.items.size() == 5);
        clickRow(listOf(categories), 4);
        assertEquals("Jazz", assertOpened(3, 5).getStringExtra("title"));

        host.goBack();
        home.moreNewButton.performClick();
        NewReleasesFragment releases = (NewReleasesFragment) shown();
        waitFor(() -> releases.items.size() >= 10);
        // Scrolling far past the end makes the list load its next page, which brings it to all 12
        // tracks.
        listOf(releases).scrollBy(0, 10000);
        waitFor(() -> releases.items.size() == 12);
        clickRow(listOf(releases), 11);
        assertPlayed(11, releases.adapter);
    }
}
