package sg.vallavio.laylio2.contentFragments.feeds;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.net.URL;

import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * A row of a feed's detail: the feed itself (no image, no link) or one of its items. The title and
 * the more/less label are in the station's colour. The description shows 3 lines until expanded;
 * the more/less label shows once the adapter finds the description cut short.
 */
public class FeedListItem implements ContentListItemType {
    private static final int COLLAPSED_LINES = 3;

    private final String feedTitle;
    private final String title;
    private final String desc;
    private final URL image;
    private final URL link;
    private final int colour;
    private boolean displayExpandOpt;
    private boolean expanded;

    public FeedListItem(String feedTitle, String title, String desc, URL image, URL link, int colour) {
        this.feedTitle = feedTitle;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.link = link;
        this.colour = colour;
    }

    public String getTitle() {
        return title;
    }

    /** The page of the item; null for the feed's own row. */
    public URL getLink() {
        return link;
    }

    public boolean isDisplayExpandOpt() {
        return displayExpandOpt;
    }

    public void setDisplayExpandOpt(boolean displayExpandOpt) {
        this.displayExpandOpt = displayExpandOpt;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setIsExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        FeedItemViewHolder holder = (FeedItemViewHolder) viewHolder;
        holder.getTitleLbl().setText(title);
        holder.getTitleLbl().setTextColor(colour);

        holder.getDescriptionLbl().setText(desc);
        holder.getDescriptionLbl().setVisibility(desc == null || desc.isEmpty() ? View.GONE : View.VISIBLE);
        holder.getDescriptionLbl().setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);

        holder.getMoreLbl().setVisibility(displayExpandOpt || expanded ? View.VISIBLE : View.GONE);
        holder.getMoreLbl().setText(expanded ? R.string.less_label : R.string.more_label);
        holder.getMoreLbl().setTextColor(colour);

        if (image == null) {
            holder.getImg().setVisibility(View.GONE);
        } else {
            holder.getImg().setVisibility(View.VISIBLE);
            holder.getImg().setContentDescription(feedTitle);
            Picasso.get().load(image.toString()).into(holder.getImg());
        }
    }
}
