/*
 * A Serializable track that Gson fills from the API. Being Serializable lets lists of tracks
 * travel in Bundles to ServicePlayer and in the playlist dialog's arguments. It holds the audio
 * URL played by ServicePlayer and the text the rows show.
 */
package tj.yahya.ovozz.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Track implements Serializable {

    int id;
    String title, thumb, slug, lyrics, url;
    /**
     * The JSON key is artist_name, so the field name alone would not match it.
     */
    @SerializedName("artist_name")
    String artistName;
    /**
     * This is the list of artist objects, separate from the single artistName string that the rows
     * show.
     */
    ArrayList<Artist> artists;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSlug() {
        return slug;
    }

    /** The track's own lyrics, "" when it has none. */
    public String getLyrics() {
        return lyrics == null ? "" : lyrics;
    }

    /** The audio's URL. */
    public String getUrl() {
        return url;
    }

    public String getArtistName() {
        return artistName;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }
}
