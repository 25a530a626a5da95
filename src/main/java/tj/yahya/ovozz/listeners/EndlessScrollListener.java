/*
 * A scroll listener for paged lists. It fires onLoadMore when the last visible row is within two
 * of the end, and then waits until the item count grows before it can fire again.
 */
package tj.yahya.ovozz.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the list shows its last rows, scrolled or laid out, and again only after
 * new rows arrived.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** Rows left below the last visible one when the next page is asked for. */
    static final int VISIBLE_THRESHOLD = 2;

    LinearLayoutManager manager;
    int page, previousTotal;
    /**
     * true at the start, so nothing fires until the first page has raised the count above 0.
     */
    boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = manager.getItemCount();
        // New rows have arrived. With previousTotal 0 and a first page of 10, loading clears and
        // previousTotal becomes 10.
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // With 10 rows, a last visible position of 8 gives 8 + 2 >= 10, so page 1 is requested. If
        // the page adds no rows, loading stays true and the listener never fires again.
        if (!loading && manager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            loading = true;
            page++;
            onLoadMore(page, total, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
