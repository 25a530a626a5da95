/*
 * A Serializable artist that Gson fills by field name. name is its row text, and it also appears
 * inside Track.
 */
package tj.yahya.ovozz.models;

import java.io.Serializable;

public class Artist implements Serializable {

    int id;
    String name, thumb;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }
}
