/*
 * Lists tracks in a single column, paged by PagedListFragment. A tap sends a broadcast that makes
 * ServicePlayer play the tapped track, with the loaded list as its queue.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.TrackAdapter;
import tj.yahya.ovozz.models.Track;

public class NewReleasesFragment extends PagedListFragment<Track> {

    public NewReleasesFragment() {
        super(R.string.new_releases, 1);
    }

    public static NewReleasesFragment newInstance(String query) {
        return withQuery(new NewReleasesFragment(), query);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        TrackAdapter adapter = new TrackAdapter(getContext(), items, R.layout.row_track_item);
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Plays as a track click on the home screen does, with this list as the queue.
                Bundle bundle = new Bundle();
                // TRACK_INDEX becomes ServicePlayer's currentIndex, so it must be a position in
                // the list sent below.
                bundle.putInt("TRACK_INDEX", position);
                // Only the pages loaded so far are sent. With ten loaded, the eleventh track is
                // not in the queue, and playback wraps to the first track after the tenth.
                bundle.putSerializable("TRACKS", items);
                // ServicePlayer's clickReceiver is registered for exactly this action, and it
                // reads TRACK_INDEX and TRACKS from this extra. All three names must match its
                // reads.
                getContext().sendBroadcast(new Intent("tj.yahya.ovozz.ON_TRACK_CLICK_PLAY").putExtra("ON_TRACK_CLICK_ITEM", bundle));
            }
        });
        return adapter;
    }

    @Override
    Call<ArrayList<Track>> loadPage(int offset, int limit) {
        return dataService.getTracks(offset, limit, query);
    }
}
