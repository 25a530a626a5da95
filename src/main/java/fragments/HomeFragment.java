/*
 * Builds a home screen with five sections (albums, artists, playlists, new-release tracks and
 * categories), each filled by one asynchronous request for its first page, plus a "more" button
 * per section. The lifecycle sets the order: onAttach stores the host as listener, onCreate gets
 * the API service, and onCreateView binds the views, wires the buttons, then calls the five load
 * methods and requests a banner ad. Each load method clears its own list, gives it to a new
 * adapter on its RecyclerView, enqueues a request, and on response appends the results and
 * notifies that adapter. Item clicks go to the host through listener by id, except track clicks,
 * which send a broadcast carrying the whole track list and the clicked index.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.AlbumAdapter;
import tj.yahya.ovozz.adapters.ArtistAdapter;
import tj.yahya.ovozz.adapters.CategoryAdapter;
import tj.yahya.ovozz.adapters.PlaylistAdapter;
import tj.yahya.ovozz.adapters.TrackAdapter;
import tj.yahya.ovozz.models.Album;
import tj.yahya.ovozz.models.Artist;
import tj.yahya.ovozz.models.Category;
import tj.yahya.ovozz.models.Playlist;
import tj.yahya.ovozz.models.Track;
import tj.yahya.ovozz.utils.AdHelper;
import tj.yahya.ovozz.services.ApiClient;
import tj.yahya.ovozz.services.ApiService;

public class HomeFragment extends BaseFragment {

    /**
     * Backing lists for the five sections. Each is cleared by its load method, passed to that
     * section's adapter, and filled by the response callback, so adapter positions index into
     * these lists.
     */
    ArrayList<Album> albums = new ArrayList<>();
    ArrayList<Artist> artists = new ArrayList<>();
    ArrayList<Playlist> playlists = new ArrayList<>();
    ArrayList<Track> tracks = new ArrayList<>();
    ArrayList<Category> categories = new ArrayList<>();

    ApiService dataService;
    LinearLayoutManager noScrollLayoutManager;
    AlbumAdapter albumAdapter;
    ArtistAdapter artistAdapter;
    PlaylistAdapter playlistAdapter;
    TrackAdapter trackAdapter;
    CategoryAdapter categoryAdapter;

    //UI references
    RecyclerView albumsList;
    RecyclerView artistsList;
    RecyclerView newReleasesList;
    RecyclerView playlistsList;
    RecyclerView categoriesList;
    Button moreAlbumsButton;
    Button moreArtistsButton;
    Button moreNewButton;
    Button moreNewPlaylistsButton;
    Button moreCategoryButton;

    private FragmentListener listener;

    public HomeFragment() {
        // Vertical LinearLayoutManager whose canScrollVertically always returns false, so a list
        // using it never scrolls vertically by itself.
        noScrollLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    /**
     * Takes no arguments, so every call returns a fresh fragment whose lists start empty.
     */
    public static final HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument, false, keeps the layout from being added to container, because the
        // fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        //init recyclerviews
        albumsList = view.findViewById(R.id.rcTracks);
        artistsList = view.findViewById(R.id.rcTopArtist);
        newReleasesList = view.findViewById(R.id.rcNewReleases);
        playlistsList = view.findViewById(R.id.rcNewPlaylists);
        categoriesList = view.findViewById(R.id.rcCategory);

        //init other ui items
        moreAlbumsButton = view.findViewById(R.id.btnMoreAlbums);
        moreArtistsButton = view.findViewById(R.id.btnMoreArtists);
        moreNewButton = view.findViewById(R.id.btnMoreNew);
        moreNewPlaylistsButton = view.findViewById(R.id.btnMoreNewPlaylists);
        moreCategoryButton = view.findViewById(R.id.btnMoreCategory);

        //set on click listeners
        moreAlbumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each "more" button hands off to the host, passing null wherever a query string
                // is accepted; here the host gets the albums request with no filter.
                listener.openAlbums(null);
            }
        });

        moreArtistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openArtists(null);
            }
        });

        moreNewPlaylistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openNewPlaylists(null);
            }
        });

        moreCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openCategories();
            }
        });

        moreNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both arguments are fixed: no query, and searchByDate set to false.
                listener.openNewReleases(null, false);
            }
        });


        //Load data from network
        loadAlbums();
        // These calls use dataService, which onCreate assigns, and the list views found above.
        // Both must be set before any of them runs.
        loadArtists();
        loadPlaylists();
        loadTracks();
        loadCategories();

        //Load ads
        LinearLayout adView = view.findViewById(R.id.adView);
        // This runs as soon as the five requests are enqueued, not after they complete, because
        // enqueue returns without waiting.
        AdHelper.loadBanner(getContext(), adView);

        return view;
    }

    // Container Activity must implement this interface
    public interface FragmentListener {
        /**
         * The host context implements this. onAttach rejects any context that does not.
         */
        void openCategories();
        /**
         * This fragment calls openAlbum, openArtist and openPlaylist with the clicked item's id
         * and autoplay set to true.
         */
        void openAlbum(int id, boolean autoplay);
        void openPlaylist(int id, boolean autoplay);
        void openArtist(int id, boolean autoplay);
        void openAlbums(String query);
        void openArtists(String query);
        void openPlaylists(int year);
        void openFragment(BaseFragment fragment);
        /**
         * Called from a category click with that category's id and title.
         */
        void openCategory(int id, String title);
        void openTracksPage(int offset, int limit, String query);
        void openArtistsPage(int offset, int limit, String query);
        void openNewPlaylists(String query);
        void openNewReleases(String query, boolean searchByDate);
        void goBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fails fast, so listener is non-null from here until onDetach clears it.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataService = ApiClient.getApiService();
    }

    /**
     * Requests the first ten albums (offset 0, limit 10, no query) and shows them in a horizontal
     * row. Calling it again clears the list and installs a new adapter, so earlier results are
     * replaced rather than duplicated.
     */
    void loadAlbums() {
        albums.clear();
        albumAdapter = new AlbumAdapter(getContext(), albums, R.layout.row_home_album_item_grid);
        albumsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        albumsList.setHasFixedSize(true);
        albumsList.setAdapter(albumAdapter);

        // enqueue sends the request in the background, and on Android Retrofit delivers the
        // callbacks on the main thread, so the list and adapter can be changed directly inside
        // them.
        dataService.getAlbums(0, 10, null).enqueue(new retrofit2.Callback<ArrayList<Album>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Album>> call, retrofit2.Response<ArrayList<Album>> response) {

                // Retrofit gives a null body for a non-success status. In that case nothing is
                // appended, but the adapter is still notified.
                if (response.body() != null) {
                    for (Album album: response.body()) {
                        albums.add(album);
                    }
                }
                albumAdapter.notifyDataSetChanged();
            }

            // A failed request leaves the row as it was after the clear above.
            @Override
            public void onFailure(retrofit2.Call<ArrayList<Album>> call, Throwable t) {

            }
        });

        // Setting this listener after the adapter is attached still takes effect for every click.
        // The position indexes albums, which stays in step with what the adapter shows because
        // both use the same list.
        albumAdapter.setOnItemClickListener(new AlbumAdapter.AlbumClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                listener.openAlbum(albums.get(position).getId(), true);
            }
        });
    }

    /**
     * Same flow as loadAlbums, for artists: first ten items in a horizontal row, and a click opens
     * that artist with autoplay.
     */
    void loadArtists() {
        artists.clear();
        artistAdapter = new ArtistAdapter(getContext(), artists, R.layout.row_home_artist_item);
        artistsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        artistsList.setHasFixedSize(true);
        artistsList.setAdapter(artistAdapter);

        // Request arguments as in loadAlbums: offset 0, limit 10, no query.
        dataService.getArtists(0, 10, null).enqueue(new retrofit2.Callback<ArrayList<Artist>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Artist>> call, retrofit2.Response<ArrayList<Artist>> response) {
                if (response.body() != null) {
                    for (Artist artist: response.body()) {
                        artists.add(artist);
                    }
                }
                artistAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Artist>> call, Throwable t) {

            }
        });

        artistAdapter.setOnItemClickListener(new ArtistAdapter.ArtistClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                listener.openArtist(artists.get(position).getId(), true);
            }
        });
    }

    /**
     * Same flow as loadAlbums, for playlists: first ten items in a horizontal row, and a click
     * opens that playlist.
     */
    void loadPlaylists() {
        playlists.clear();
        playlistAdapter = new PlaylistAdapter(getContext(), playlists, R.layout.row_home_playlist_item_grid);
        playlistsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        playlistsList.setHasFixedSize(true);
        playlistsList.setAdapter(playlistAdapter);

        dataService.getPlaylists(0, 10, null).enqueue(new retrofit2.Callback<ArrayList<Playlist>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Playlist>> call, retrofit2.Response<ArrayList<Playlist>> response) {
                if (response.body() != null) {
                    for (Playlist playlist: response.body()) {
                        playlists.add(playlist);
                    }
                }

                playlistAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Playlist>> call, Throwable t) {

            }
        });

        playlistAdapter.setOnItemClickListener(new PlaylistAdapter.PlaylistClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The id is cast to int to match openPlaylist's parameter.
                listener.openPlaylist((int) playlists.get(position).getId(), true);
            }
        });
    }

    /**
     * Unlike the horizontal rows, tracks are listed vertically with a manager that cannot scroll
     * vertically, so this list never scrolls by itself.
     */
    void loadTracks() {
        tracks.clear();
        trackAdapter = new TrackAdapter(getContext(), tracks, R.layout.row_track_item);
        newReleasesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        newReleasesList.setHasFixedSize(true);
        newReleasesList.setAdapter(trackAdapter);

        // Fills the new-releases list from the first ten tracks (offset 0, limit 10, no query).
        dataService.getTracks(0, 10, null).enqueue(new retrofit2.Callback<ArrayList<Track>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Track>> call, retrofit2.Response<ArrayList<Track>> response) {
                if (response.body() != null) {
                    for (Track track: response.body()) {
                        tracks.add(track);
                    }
                }

                trackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Track>> call, Throwable t) {

            }
        });

        trackAdapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A track click does not go through listener. It broadcasts this action with a
                // bundle stored under ON_TRACK_CLICK_ITEM, so a receiver gets both the list and
                // which entry was chosen.
                Intent intent = new Intent("tj.yahya.ovozz.ON_TRACK_CLICK_PLAY");

                Bundle bundle = new Bundle();
                // The index is the adapter position, which matches the track's index in the list
                // sent as TRACKS.
                bundle.putInt("TRACK_INDEX", position);
                // ArrayList is Serializable, so it can go in the bundle as long as each Track can
                // also be serialized when the intent is sent.
                bundle.putSerializable("TRACKS", tracks);

                intent.putExtra("ON_TRACK_CLICK_ITEM", bundle);
                getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Requests only four categories (offset 0, limit 4) for a two-column grid, so at most two rows
     * of two. The click listener is set before the request is enqueued. The order does not matter,
     * because the response callback only runs after this method has returned.
     */
    void loadCategories() {
        categories.clear();
        categoryAdapter = new CategoryAdapter(getContext(), categories, R.layout.row_category_item);
        categoriesList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        categoriesList.setHasFixedSize(true);
        categoriesList.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Passes the title along with the id, reading both from the same list entry.
                listener.openCategory(categories.get(position).getId(), categories.get(position).getTitle());
            }
        });

        dataService.getCategories(0, 4, null).enqueue(new retrofit2.Callback<ArrayList<Category>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Category>> call, retrofit2.Response<ArrayList<Category>> response) {
                if (response.body() != null) {
                    for (Category category: response.body()) {
                        categories.add(category);
                    }
                }

                // Notified even when the body was null, matching the other sections.
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Category>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host once detached. onAttach sets it
        // again if the fragment is attached again.
        listener = null;
    }
}
