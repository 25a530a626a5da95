/*
 * Rows for artists: ItemAdapter binds each artist's name as the text and its thumbnail as the
 * image.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;

import java.util.ArrayList;

import tj.yahya.ovozz.models.Artist;

public class ArtistAdapter extends ItemAdapter<Artist> {

    /**
     * A named type for artist clicks; it adds nothing to ClickListener.
     */
    public interface ArtistClickListener extends ClickListener {
    }

    public ArtistAdapter(Context context, ArrayList<Artist> items, int layout) {
        super(context, items, layout);
    }

    @Override
    String getText(Artist item) {
        return item.getName();
    }

    @Override
    String getThumb(Artist item) {
        return item.getThumb();
    }
}
