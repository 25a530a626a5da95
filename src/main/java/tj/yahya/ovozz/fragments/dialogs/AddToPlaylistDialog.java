/*
 * A dialog that loads up to 100 playlists into a three-column grid. A tap on one posts the track
 * from the arguments to that playlist, shows a toast with the playlist's name and closes. All
 * requests are asynchronous; their callbacks arrive on the main thread through ApiClient.
 */
package tj.yahya.ovozz.fragments.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.PlaylistAdapter;
import tj.yahya.ovozz.models.Playlist;
import tj.yahya.ovozz.models.Track;
import tj.yahya.ovozz.services.ApiClient;
import tj.yahya.ovozz.services.ApiService;

/**
 * Lists the playlists; a tap on one adds the "item" track to it.
 */
public class AddToPlaylistDialog extends DialogFragment {

    ArrayList<Playlist> playlists = new ArrayList<>();

    public static AddToPlaylistDialog newInstance() {
        return new AddToPlaylistDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance sets no arguments, so the caller must set them with a Track under "item"
        // before the dialog is shown.
        final Track track = (Track) getArguments().getSerializable("item");
        final ApiService apiService = ApiClient.getApiService();

        RecyclerView listView = (RecyclerView) inflater.inflate(R.layout.layout_queue, container, false);
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // playlists is shared with the adapter, so the load below only has to add to it and
        // notify.
        final PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), playlists, R.layout.row_playlist_item_grid);
        adapter.setOnItemClickListener(new PlaylistAdapter.PlaylistClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final Playlist playlist = playlists.get(position);
                // Playlist ids are long and track ids int, matching addToPlaylist's parameters.
                apiService.addToPlaylist(playlist.getId(), track.getId()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The toast and the dismiss both happen only after the server answered. On
                        // failure the dialog stays open with nothing shown.
                        Toast.makeText(getActivity(), getString(R.string.added_to_playlist, playlist.getTitle()), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
            }
        });
        listView.setAdapter(adapter);

        // There is a single request for the first 100 playlists, with no paging and no filter.
        apiService.getPlaylists(0, 100, null).enqueue(new Callback<ArrayList<Playlist>>() {
            @Override
            public void onResponse(Call<ArrayList<Playlist>> call, Response<ArrayList<Playlist>> response) {
                if (response.body() != null) {
                    playlists.addAll(response.body());
                }
                // Even when the body is null, the adapter is notified, which leaves the grid
                // empty.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ArrayList<Playlist>> call, Throwable t) {
            }
        });
        return listView;
    }
}
