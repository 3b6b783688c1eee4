package sg.vallavio.laylio2.contentFragments;

import android.content.Context;

/**
 * A plain content item laid out with its image beside the text (view type 4).
 */
public class SideImagedContentListItem implements ContentListItemType {
    private final ContentListItem contentListItem;

    public SideImagedContentListItem(ContentListItem contentListItem) {
        this.contentListItem = contentListItem;
    }

    public ContentListItem getContentListItem() {
        return contentListItem;
    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        // Delegated, so the row shows exactly what a plain item shows. The holder must be a
        // SideImagedContentItemViewHolder.
        contentListItem.handleViewHolder(context, ((SideImagedContentItemViewHolder) viewHolder).getContentItemViewHolder());
    }
}
