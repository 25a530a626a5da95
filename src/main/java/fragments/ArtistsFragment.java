/*
 * Shows every artist, or those matching a query, as a three-column grid that PagedListFragment
 * fills page by page. A tap on an artist hands its id to the host's listener, which opens that
 * artist's tracks.
 */
package fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.ArtistAdapter;
import tj.yahya.ovozz.models.Artist;

public class ArtistsFragment extends PagedListFragment<Artist> {

    public ArtistsFragment() {
        super(R.string.artists, 3);
    }

    /**
     * A null query lists all artists and keeps the toolbar title plain.
     */
    public static ArtistsFragment newInstance(String query) {
        return withQuery(new ArtistsFragment(), query);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        ArtistAdapter adapter = new ArtistAdapter(getContext(), items, R.layout.row_home_artist_item);
        adapter.setOnItemClickListener(new ArtistAdapter.ArtistClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // items is shared with the adapter, so position always names the artist in the
                // tapped row.
                listener.openArtist(items.get(position).getId(), true);
            }
        });
        return adapter;
    }

    @Override
    Call<ArrayList<Artist>> loadPage(int offset, int limit) {
        return dataService.getArtists(offset, limit, query);
    }
}
