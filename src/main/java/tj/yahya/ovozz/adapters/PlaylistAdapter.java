/*
 * Rows for playlists: ItemAdapter binds each playlist's title and thumbnail.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;

import java.util.ArrayList;

import tj.yahya.ovozz.models.Playlist;

public class PlaylistAdapter extends ItemAdapter<Playlist> {

    /**
     * A named type for playlist clicks; it adds nothing to ClickListener.
     */
    public interface PlaylistClickListener extends ClickListener {
    }

    public PlaylistAdapter(Context context, ArrayList<Playlist> items, int layout) {
        super(context, items, layout);
    }

    @Override
    String getText(Playlist item) {
        return item.getTitle();
    }

    @Override
    String getThumb(Playlist item) {
        return item.getThumb();
    }
}
