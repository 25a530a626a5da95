/*
 * Grid rows for albums: ItemAdapter binds each album's title and thumbnail.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;

import java.util.ArrayList;

import tj.yahya.ovozz.models.Album;

public class AlbumAdapter extends ItemAdapter<Album> {

    /**
     * A named type for album clicks; it adds nothing to ClickListener.
     */
    public interface AlbumClickListener extends ClickListener {
    }

    public AlbumAdapter(Context context, ArrayList<Album> items, int layout) {
        super(context, items, layout);
    }

    @Override
    String getText(Album item) {
        return item.getTitle();
    }

    @Override
    String getThumb(Album item) {
        return item.getThumb();
    }
}
