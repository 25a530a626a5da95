/*
 * Rows for categories: ItemAdapter binds each category's title and thumbnail.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;

import java.util.ArrayList;

import tj.yahya.ovozz.models.Category;

public class CategoryAdapter extends ItemAdapter<Category> {

    /**
     * A named type for category clicks; it adds nothing to ClickListener.
     */
    public interface CategoryClickListener extends ClickListener {
    }

    public CategoryAdapter(Context context, ArrayList<Category> items, int layout) {
        super(context, items, layout);
    }

    @Override
    String getText(Category item) {
        return item.getTitle();
    }

    @Override
    String getThumb(Category item) {
        return item.getThumb();
    }
}
