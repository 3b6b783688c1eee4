package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.view.View;

/**
 * The header of one category (view type 1), in the station's colour. Its "more" label, which
 * opens the whole category, shows only above a twin-images row: that row shows the first two
 * items of a category that may hold more, while a single-image row is the category's only item.
 */
public class ContentListItemHeader implements ContentListItemType {
    private final String title;
    private final int colour;
    private final boolean twinRow;

    /**
     * colour is a colour int, as setTextColor takes it, not a resource id.
     */
    public ContentListItemHeader(String title, int colour, boolean twinRow) {
        this.title = title;
        this.colour = colour;
        this.twinRow = twinRow;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        ContentItemTextViewHolder holder = (ContentItemTextViewHolder) viewHolder;
        holder.getTitleLbl().setText(title);
        holder.getTitleLbl().setTextColor(colour);
        holder.getMoreLbl().setTextColor(colour);
        // Set on every bind, since a recycled holder may come from another header with the
        // opposite setting.
        holder.getMoreLbl().setVisibility(twinRow ? View.VISIBLE : View.GONE);
    }
}
