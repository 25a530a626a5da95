/*
 * Base of the full list screens. It inflates a toolbar and a grid, asks its subclass for an
 * adapter and for one page's call, then fetches pages of 10 into items whenever
 * EndlessScrollListener reports that the end is near. items, offset and the adapter are shared
 * between the paging code and the subclass's click handlers. The fragment must be created through
 * withQuery and attached to an activity that implements HomeFragment.FragmentListener.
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

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.listeners.EndlessScrollListener;
import tj.yahya.ovozz.services.ApiClient;
import tj.yahya.ovozz.services.ApiService;

/**
 * A full list screen in PlaylistsFragment's shape: a grid of 10 a page, the next page on scrolling
 * to the end, filtered by the "query" argument.
 */
public abstract class PagedListFragment<T> extends BaseFragment {

    /**
     * Set in onAttach. The subclasses' click handlers and the back button call it.
     */
    HomeFragment.FragmentListener listener;
    ApiService dataService;
    /**
     * This same list is passed to the adapter, so adding to it and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    ArrayList<T> items = new ArrayList<>();
    RecyclerView.Adapter adapter;
    AVLoadingIndicatorView loadingView;
    /**
     * title is a string resource id. columns is the grid's span count. offset is the start of the
     * last page requested.
     */
    int title, columns, offset;
    String query;

    PagedListFragment(int title, int columns) {
        this.title = title;
        this.columns = columns;
    }

    /**
     * Stores query, which may be null, under "query". onCreateView reads it from there, so every
     * instance needs these arguments.
     */
    static <F extends PagedListFragment> F withQuery(F fragment, String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The adapter over items, with its clicks set. */
    abstract RecyclerView.Adapter createAdapter();

    /**
     * Builds the request for up to limit items starting at offset. The call is returned without
     * being enqueued.
     */
    abstract Call<ArrayList<T>> loadPage(int offset, int limit);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the host activity implements FragmentListener, as HostActivity
        // does.
        listener = (HomeFragment.FragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        query = getArguments().getString("query");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // With a query, the title reads as the title, the "contain" string, then the query in
        // quotes.
        toolbar.setTitle(query == null ? getString(title) : getString(title) + " " + getString(R.string.contain) + " \"" + query + "\"");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.goBack();
            }
        });
        // The shared layout has a swipe-to-refresh view; it is turned off because this screen has
        // no refresh.
        view.findViewById(R.id.swiperefresh).setEnabled(false);

        dataService = ApiClient.getApiService();
        loadingView = view.findViewById(R.id.loadingView);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), columns);
        recyclerView.setLayoutManager(manager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // The fragment survives on the back stack while its view is destroyed, so returning to it
        // calls this again. Clearing items and resetting offset rebuilds the list from the first
        // page instead of appending duplicates.
        items.clear();
        // loadPage adds 10 before asking, so -10 makes the first request start at 0, then 10, 20,
        // and so on.
        offset = -10;
        loadPage();
        // If a page comes back empty the item count does not grow, so the listener never fires
        // again and paging stops there.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadPage();
            }
        });
        return view;
    }

    void loadPage() {
        loadingView.show();
        // offset moves before the request is sent, so each call asks for the next block of 10.
        offset = offset + 10;
        loadPage(offset, 10).enqueue(new Callback<ArrayList<T>>() {
            @Override
            public void onResponse(Call<ArrayList<T>> call, Response<ArrayList<T>> response) {
                // A null body, such as from an error status, adds nothing. The loader is still
                // hidden and the list redrawn.
                if (response.body() != null) {
                    items.addAll(response.body());
                }
                adapter.notifyDataSetChanged();
                loadingView.hide();
            }

            @Override
            public void onFailure(Call<ArrayList<T>> call, Throwable t) {
                loadingView.hide();
            }
        });
    }
}
