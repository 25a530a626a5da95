/*
 * A Serializable playlist that Gson fills by field name. The id is a long, matching
 * addToPlaylist's playlist parameter.
 */
package tj.yahya.ovozz.models;

import java.io.Serializable;

public class Playlist implements Serializable {

    long id;
    String title, thumb;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
