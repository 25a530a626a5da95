/*
 * The player's queue list, drawn as track rows with an extra drag handle. A touch on the handle
 * asks the owner to start the drag. The owner's drag callbacks then call moveItem, which reorders
 * the shared list and tells the reorder listener.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tj.yahya.ovozz.R;
import tj.yahya.ovozz.models.Track;

/**
 * The player's queue. Touching a row's handle starts its drag; each move reorders the list.
 */
public class QueueAdapter extends TrackAdapter {

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    public interface OnQueueReorderListener {
        void onQueueReorder(int index, ArrayList<Track> tracks);
    }

    OnStartDragListener dragListener;
    OnQueueReorderListener reorderListener;

    public QueueAdapter(Context context, ArrayList<Track> tracks) {
        super(context, tracks, R.layout.row_queue_item);
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        dragListener = listener;
    }

    public void setOnQueueReorderListener(OnQueueReorderListener listener) {
        reorderListener = listener;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Every bind sets a new touch listener, so a recycled row always refers to its current
        // holder.
        holder.itemView.findViewById(R.id.imgDrag).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch to the handle's other handlers.
                return false;
            }
        });
    }

    /** Moves the track at from to to, and hands on where it landed and the reordered list. */
    public void moveItem(int from, int to) {
        // remove shifts the later items left before add inserts. With [A,B,C], moveItem(0, 2)
        // gives [B,C] and then [B,C,A].
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
        // The reorder listener is called without a null check, so it has to be set before any
        // move. It receives the list itself, not a snapshot.
        reorderListener.onQueueReorder(to, items);
    }
}
