/*
 * Binds a row that shows two content items side by side. It reports view type 9, and then hands
 * each of its two items one half of the twin holder. Each item binds its half as it would a plain
 * item.
 */
package sg.vallavio.laylio2;

import android.content.Context;

import sg.vallavio.laylio2.contentFragments.ContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * Two content items side by side (view type 9), e.g. the first two of a category. Each half is
 * tapped on its own.
 */
public class TwinImagesContentListItem implements ContentListItemType {
    private final ContentListItem contentListItem1;
    private final ContentListItem contentListItem2;

    public TwinImagesContentListItem(ContentListItem contentListItem1, ContentListItem contentListItem2) {
        this.contentListItem1 = contentListItem1;
        this.contentListItem2 = contentListItem2;
    }

    public ContentListItem getContentListItem1() {
        return contentListItem1;
    }

    public ContentListItem getContentListItem2() {
        return contentListItem2;
    }

    @Override
    public int getItemType() {
        return 9;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        // This cast holds only when the adapter built a TwinImagesContentItemViewHolder for view
        // type 9. Any other holder throws ClassCastException.
        TwinImagesContentItemViewHolder holder = (TwinImagesContentItemViewHolder) viewHolder;
        // Each ContentListItem casts the holder it gets to ContentItemViewHolder.
        contentListItem1.handleViewHolder(context, holder.getItemHolder1());
        contentListItem2.handleViewHolder(context, holder.getItemHolder2());
    }
}
