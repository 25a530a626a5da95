/*
 * Shows every category, or those matching a query, as a two-column grid that PagedListFragment
 * fills page by page. A tap on a category hands its id and title to the host's listener, which
 * opens that category's tracks.
 */
package fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.adapters.CategoryAdapter;
import tj.yahya.ovozz.models.Category;

public class CategoriesFragment extends PagedListFragment<Category> {

    public CategoriesFragment() {
        super(R.string.categories, 2);
    }

    /**
     * A null query lists all categories; HostActivity always passes null here.
     */
    public static CategoriesFragment newInstance(String query) {
        return withQuery(new CategoriesFragment(), query);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        CategoryAdapter adapter = new CategoryAdapter(getContext(), items, R.layout.row_category_item);
        adapter.setOnItemClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Unlike albums and artists, the title is passed along as well, and HostActivity
                // gives it to the track screen.
                listener.openCategory(items.get(position).getId(), items.get(position).getTitle());
            }
        });
        return adapter;
    }

    @Override
    Call<ArrayList<Category>> loadPage(int offset, int limit) {
        return dataService.getCategories(offset, limit, query);
    }
}
