package sg.vallavio.laylio2.contentFragments;

import android.content.Context;

/**
 * One row of a content list. The row reports its view type, which picks the view holder the
 * adapter builds for it, and binds itself to that holder.
 *
 * Types in use: 1 category header, 2 plain item (also a playlist entry), 3 feed detail row,
 * 4 side-imaged item, 5 weekday, 6 and 7 featured content (prime, other), 9 twin images,
 * 10 single image, 11 staggered grid image, 12 detail list header.
 */
public interface ContentListItemType {
    /**
     * Must name a holder the adapter builds. handleViewHolder casts to that holder and throws
     * ClassCastException on a mismatch.
     */
    int getItemType();

    /** Shows this row in the holder, which is of the kind that getItemType() stands for. */
    void handleViewHolder(Context context, ContentListItemViewHolder viewHolder);
}
