package sg.vallavio.laylio2.contentFragments;

import android.view.View;

/**
 * Holder of a side-imaged row (view type 4): the row's own views are those of a plain item.
 */
public class SideImagedContentItemViewHolder extends ContentListItemViewHolder {
    private final ContentItemViewHolder contentItemViewHolder;

    /**
     * itemView is the whole row. The inner holder carries the title, description and image that
     * ContentListItem binds.
     */
    public SideImagedContentItemViewHolder(View itemView, ContentItemViewHolder contentItemViewHolder) {
        super(itemView);
        this.contentItemViewHolder = contentItemViewHolder;
    }

    public ContentItemViewHolder getContentItemViewHolder() {
        return contentItemViewHolder;
    }
}
