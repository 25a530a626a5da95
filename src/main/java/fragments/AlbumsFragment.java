/*
 * Shows every album, or those matching a query, as a three-column grid that PagedListFragment
 * fills page by page. A tap on an album hands its id to the host's listener, which opens that
 * album's tracks.
 */
package fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.AlbumAdapter;
import tj.yahya.ovozz.models.Album;

public class AlbumsFragment extends PagedListFragment<Album> {

    public AlbumsFragment() {
        super(R.string.albums, 3);
    }

    /**
     * query may be null; then no filter is sent and the toolbar shows only the plain title.
     */
    public static AlbumsFragment newInstance(String query) {
        return withQuery(new AlbumsFragment(), query);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        AlbumAdapter adapter = new AlbumAdapter(getContext(), items, R.layout.row_home_album_item_grid);
        adapter.setOnItemClickListener(new AlbumAdapter.AlbumClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes items, which is the same list the adapter draws its rows from,
                // so the row and the album always agree.
                listener.openAlbum(items.get(position).getId(), true);
            }
        });
        return adapter;
    }

    @Override
    Call<ArrayList<Album>> loadPage(int offset, int limit) {
        return dataService.getAlbums(offset, limit, query);
    }
}
