/*
 * A Serializable album that Gson fills by field name; the list screens and rows read its id, title
 * and thumb.
 */
package tj.yahya.ovozz.models;

import java.io.Serializable;

public class Album implements Serializable {

    int id;
    String title, thumb;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
