/*
 * Serves a twin-images row: one row view plus two plain-item holders, one per half, fixed at
 * construction. Binding code fills each half through its own holder, the same way as for a single
 * item.
 */
package sg.vallavio.laylio2;

import android.view.View;

import sg.vallavio.laylio2.contentFragments.ContentItemViewHolder;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * Holder of a twin-images row (view type 9): one plain-item holder for each half.
 */
public class TwinImagesContentItemViewHolder extends ContentListItemViewHolder {
    private final ContentItemViewHolder itemHolder1;
    private final ContentItemViewHolder itemHolder2;

    /**
     * Both halves' holders are created by the caller, which is also where the row's views are
     * found.
     */
    public TwinImagesContentItemViewHolder(View itemView, ContentItemViewHolder itemHolder1, ContentItemViewHolder itemHolder2) {
        super(itemView);
        this.itemHolder1 = itemHolder1;
        this.itemHolder2 = itemHolder2;
    }

    public ContentItemViewHolder getItemHolder1() {
        return itemHolder1;
    }

    public ContentItemViewHolder getItemHolder2() {
        return itemHolder2;
    }
}
