/*
 * Shows playlists in a three-column grid, loading pages of ten as the user scrolls down and adding
 * newer playlists at the top on swipe-refresh. An optional search query arrives through the
 * arguments. onCreate reads the query. onCreateView builds the toolbar and adapter, resets paging,
 * loads the first page, then wires the refresh and endless-scroll listeners. Every path adds to
 * the same playlists list that the adapter was given and then notifies the adapter.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.PlaylistAdapter;
import tj.yahya.ovozz.listeners.EndlessScrollListener;
import tj.yahya.ovozz.models.Playlist;
import tj.yahya.ovozz.services.ApiClient;
import tj.yahya.ovozz.services.ApiService;

public class PlaylistsFragment extends BaseFragment {

    /**
     * The host, typed by HomeFragment's interface. It is set in onAttach and cleared in onDetach.
     */
    private HomeFragment.FragmentListener listener;

    ArrayList<Playlist> playlists = new ArrayList<>();

    ApiService dataService;

    /**
     * offset starts one page below zero because loadPlaylists adds limit before each request: -10
     * becomes 0, then 10, 20 and so on.
     */
    int offset = -10;
    /**
     * Page size. It is also used to move offset back one page in onCreateView.
     */
    int limit = 10;

    //UI references
    RecyclerView recyclerView;
    Toolbar toolbar;
    AVLoadingIndicatorView loadingView;
    SwipeRefreshLayout swipeRefresh;
    PlaylistAdapter adapter;

    //layout resource for recyclerview
    int layoutRes;
    //search query
    String query = null;

    public PlaylistsFragment() {
        // Required empty public constructor
    }


    /**
     * No arguments are set, so query stays null and the toolbar shows only the playlists label.
     */
    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    /**
     * The query is stored as the "query" argument. onCreate reads it back into query, which
     * filters every request and extends the toolbar title.
     */
    public static final PlaylistsFragment newSearchInstance(String query) {
        PlaylistsFragment fragment = new PlaylistsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_recyclerview, container, false);

        //init toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        // With query "rock", the title is the playlists string, a space, the contain string, a
        // space, then "rock" in double quotes.
        if(query == null) {
            toolbar.setTitle(getString(R.string.playlists));
        } else {
            toolbar.setTitle(getString(R.string.playlists) + " " + getString(R.string.contain) + " \"" +query+"\"");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.goBack();
            }
        });

        //init services
        dataService = ApiClient.getApiService();

        //init views
        loadingView = view.findViewById(R.id.loadingView);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The same manager goes to EndlessScrollListener below, so that listener reads the grid's
        // scroll position.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        layoutRes = R.layout.row_playlist_item_grid;

        recyclerView.setHasFixedSize(true);
        adapter = new PlaylistAdapter(getContext(), playlists, layoutRes);

        adapter.setOnItemClickListener(new PlaylistAdapter.PlaylistClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes playlists, the list the adapter displays; the id is cast to
                // int for openPlaylist.
                listener.openPlaylist((int) playlists.get(position).getId(), true);
            }
        });
        recyclerView.setAdapter(adapter);

        //set data and list adapter
        playlists.clear();

        // Moves offset back to -10 so the next call requests offset 0. Together with the clear
        // above, recreating the view starts again from the first page instead of adding to old
        // results.
        offset = -limit; //reset offset
        loadPlaylists();

        //setup refresh listener which triggers new data loading
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Newer items are requested relative to the first item's id, sent as a string, so
                // a refresh needs at least one loaded item. With an empty list the spinner is
                // simply stopped.
                if(playlists.size() > 0) {
                    dataService.getNewerPlaylists(playlists.get(0).getId() + "")
                            .enqueue(new retrofit2.Callback<ArrayList<Playlist>>() {
                                @Override
                                public void onResponse(retrofit2.Call<ArrayList<Playlist>> call, retrofit2.Response<ArrayList<Playlist>> response) {
                                    // The spinner is stopped on every outcome: here, in onFailure,
                                    // and in the empty-list branch.
                                    swipeRefresh.setRefreshing(false);

                                    ArrayList<Playlist> list = response.body();
                                    if(list != null) {
                                        for (int i = 0; i < list.size(); i++) {
                                            // Each item is inserted at index 0 in turn, so for a
                                            // response [a, b] the list starts b, a, followed by
                                            // the previous first item.
                                            playlists.add(0, list.get(i));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(retrofit2.Call<ArrayList<Playlist>> call, Throwable t) {
                                    swipeRefresh.setRefreshing(false);

                                }
                            });
                } else {
                    swipeRefresh.setRefreshing(false);
                }

            }
        });


        //configure for onscroll requests
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // page and totalItemsCount are ignored, because offset already tracks the next
                // page to load.
                loadPlaylists();
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast like HomeFragment: the host must implement HomeFragment.FragmentListener.
        if (context instanceof HomeFragment.FragmentListener) {
            listener = (HomeFragment.FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment came from newSearchInstance; otherwise query
        // stays null.
        if(getArguments() != null) {
            query = getArguments().getString("query");
        }
    }

    /**
     * Shows the loading indicator, then requests the next page. Both callbacks hide the indicator
     * again.
     */
    void loadPlaylists() {
        loadingView.show();
        // offset moves forward before the request and is not reset on failure, so the next call
        // asks for the following page.
        offset = offset + limit;
        dataService.getPlaylists(offset, limit, query).enqueue(new retrofit2.Callback<ArrayList<Playlist>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Playlist>> call, retrofit2.Response<ArrayList<Playlist>> response) {
                ArrayList<Playlist> list = response.body();
                if(list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Pages are appended at the end, while refresh results go to the front.
                        playlists.add(list.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                loadingView.hide();
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Playlist>> call, Throwable t) {
                loadingView.hide();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host once detached.
        listener = null;
    }
}
