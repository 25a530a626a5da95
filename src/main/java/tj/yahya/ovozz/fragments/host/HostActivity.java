/*
 * The single activity. It starts ServicePlayer, puts HomeFragment in the content area, and carries
 * out HomeFragment.FragmentListener. List screens replace the current fragment and go on the back
 * stack, while album, artist, playlist and category tracks open in ActivityTrack with a numeric
 * type.
 */
package tj.yahya.ovozz.fragments.host;

import android.content.Intent;
import android.os.Bundle;

import fragments.AlbumsFragment;
import fragments.ArtistsFragment;
import fragments.BaseFragment;
import fragments.CategoriesFragment;
import fragments.HomeFragment;
import fragments.NewReleasesFragment;
import fragments.PlaylistsFragment;
import tj.yahya.ovozz.ActivityTrack;
import tj.yahya.ovozz.BaseActivity;
import tj.yahya.ovozz.services.ServicePlayer;

/**
 * The app's start: shows HomeFragment, opens the other screens for it, and starts the player.
 */
public class HostActivity extends BaseActivity implements HomeFragment.FragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation. Starting a service that is already running does not create
        // a second one.
        startService(new Intent(this, ServicePlayer.class));
        // After recreation the fragment manager restores HomeFragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance()).commit();
        }
    }

    @Override
    public void openFragment(BaseFragment fragment) {
        // The back stack entry lets goBack, which is the back press, return to the screen that was
        // replaced.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /** ActivityTrack with the list of that type: 0 album, 1 artist, 2 playlist, 3 category. */
    void openTracks(int type, int id, String title) {
        startActivity(new Intent(this, ActivityTrack.class).putExtra("type", type).putExtra("id", id).putExtra("title", title));
    }

    @Override
    public void openAlbum(int id, boolean autoplay) {
        openTracks(0, id, null);
    }

    @Override
    public void openArtist(int id, boolean autoplay) {
        openTracks(1, id, null);
    }

    @Override
    public void openPlaylist(int id, boolean autoplay) {
        openTracks(2, id, null);
    }

    @Override
    public void openCategory(int id, String title) {
        // Only categories pass a title; the other types send null.
        openTracks(3, id, title);
    }

    @Override
    public void openNewPlaylists(String query) {
        // A null query opens the plain playlist list; any other query opens the search form.
        openFragment(query == null ? PlaylistsFragment.newInstance() : PlaylistsFragment.newSearchInstance(query));
    }

    @Override
    public void openPlaylists(int year) {
        // Every year shows the same full playlist list.
        openNewPlaylists(null);
    }

    @Override
    public void openAlbums(String query) {
        openFragment(AlbumsFragment.newInstance(query));
    }

    @Override
    public void openArtists(String query) {
        openFragment(ArtistsFragment.newInstance(query));
    }

    @Override
    public void openArtistsPage(int offset, int limit, String query) {
        // offset and limit are not passed on; the new fragment pages from 0 by itself.
        openArtists(query);
    }

    @Override
    public void openCategories() {
        openFragment(CategoriesFragment.newInstance(null));
    }

    @Override
    public void openNewReleases(String query, boolean searchByDate) {
        openFragment(NewReleasesFragment.newInstance(query));
    }

    @Override
    public void openTracksPage(int offset, int limit, String query) {
        // offset and limit are not passed on; NewReleasesFragment pages from 0 in steps of 10.
        openNewReleases(query, false);
    }
}
