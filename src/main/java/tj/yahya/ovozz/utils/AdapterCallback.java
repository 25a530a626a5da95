/*
 * Lets an ItemTouchHelper drag the rows of a QueueAdapter. Rows can only be dragged up and down
 * and never swiped. Each step of a drag passes the two adapter positions to the adapter's
 * moveItem.
 */
package tj.yahya.ovozz.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import tj.yahya.ovozz.adapters.QueueAdapter;

/**
 * Drags the queue's rows up and down; each move reorders the adapter.
 */
public class AdapterCallback extends ItemTouchHelper.Callback {

    QueueAdapter adapter;

    public AdapterCallback(QueueAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move was made.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
