/*
 * Rows for tracks: the title is the main text, the artist name the second line, and the track's
 * image the thumbnail.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;

import java.util.ArrayList;

import tj.yahya.ovozz.models.Track;

public class TrackAdapter extends ItemAdapter<Track> {

    public interface OnItemClickListener extends ClickListener {
    }

    public TrackAdapter(Context context, ArrayList<Track> items, int layout) {
        super(context, items, layout);
    }

    @Override
    String getText(Track item) {
        return item.getTitle();
    }

    @Override
    String getThumb(Track item) {
        return item.getThumb();
    }

    @Override
    String getSubText(Track item) {
        return item.getArtistName();
    }
}
