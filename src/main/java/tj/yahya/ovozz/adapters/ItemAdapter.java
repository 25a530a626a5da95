/*
 * A RecyclerView adapter that every concrete adapter extends. Subclasses only say which text,
 * optional second line and image URL an item has. This class inflates the layout it was given,
 * binds those values into the fixed view ids, loads the image with Glide, and forwards clicks to
 * one listener.
 */
package tj.yahya.ovozz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import tj.yahya.ovozz.R;
import tj.yahya.ovozz.utils.AdHelper;

/**
 * Rows over the very list it is given: each shows its item's text (HTML entities from the API made
 * plain) and image, and reports a click with its position.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.Holder> {

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    Context context;
    ArrayList<T> items;
    int layout;
    /**
     * Only one listener is kept, and a click calls it without a null check, so it must be set
     * before the rows can be tapped.
     */
    ClickListener clickListener;

    ItemAdapter(Context context, ArrayList<T> items, int layout) {
        this.context = context;
        // The list is kept by reference. The owner adds to it and then calls a notify method
        // instead of handing over a new list.
        this.items = items;
        this.layout = layout;
    }

    public void setOnItemClickListener(ClickListener listener) {
        clickListener = listener;
    }

    abstract String getText(T item);

    abstract String getThumb(T item);

    /** The second line, for rows that have one. */
    String getSubText(T item) {
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        T item = items.get(position);
        // Every layout used with this adapter must have tvTitle and imgThumb.
        holder.title.setText(AdHelper.cleanText(getText(item)));
        // tvArtist may be missing from a layout, such as the album grid, so the view is checked. A
        // null second line leaves the view as it is.
        if (holder.subtitle != null && getSubText(item) != null) {
            holder.subtitle.setText(AdHelper.cleanText(getSubText(item)));
        }
        // The bg drawable shows until the image arrives, and also when getThumb returns null.
        Glide.with(context).load(getThumb(item)).apply(RequestOptions.placeholderOf(R.drawable.bg)).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bound from onBindViewHolder's argument.
                // A row that QueueAdapter moved without being rebound therefore still reports
                // where it is now.
                clickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        TextView title, subtitle;
        ImageView thumb;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            // findViewById returns null when the layout has no tvArtist; onBindViewHolder checks
            // for this.
            subtitle = view.findViewById(R.id.tvArtist);
            thumb = view.findViewById(R.id.imgThumb);
        }
    }
}
