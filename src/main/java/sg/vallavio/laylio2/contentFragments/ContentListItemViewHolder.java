package sg.vallavio.laylio2.contentFragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the content lists' view holders; each ContentListItemType casts it to the holder of its
 * view type.
 */
public abstract class ContentListItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds no views itself; it only gives the adapter one holder type to pass to every row.
     */
    public ContentListItemViewHolder(View itemView) {
        super(itemView);
    }
}
