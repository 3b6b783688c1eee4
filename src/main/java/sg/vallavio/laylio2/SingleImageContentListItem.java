package sg.vallavio.laylio2;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.net.URL;

import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * A content item shown as a card with one image (view type 10): a grid cell of the flat lists, or
 * the only item of a category. It is not a ContentListItem, so a tap on it opens one detail
 * screen. An item built with enabled false (e.g. an album without photos) is shown disabled and
 * does not react to touch.
 */
public class SingleImageContentListItem implements ContentListItemType {
    private final String id;
    private final URL image;
    private final String title;
    private final String desc;
    private final boolean enabled;

    /**
     * Items made this way are enabled.
     */
    public SingleImageContentListItem(String id, URL image, String title, String desc) {
        this(id, image, title, desc, true);
    }

    public SingleImageContentListItem(String id, URL image, String title, String desc, boolean enabled) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.desc = desc;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        // Must match the view type whose holder is a SingleImageContentItemViewHolder; the cast in
        // handleViewHolder fails otherwise.
        return 10;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        SingleImageContentItemViewHolder holder = (SingleImageContentItemViewHolder) viewHolder;
        // Set on every bind, both ways, because a reused holder may still carry an earlier item's
        // state.
        holder.itemView.setEnabled(enabled);
        holder.getTitleLbl().setText(title);
        // A null or empty description hides the label. VISIBLE is set again otherwise, since a
        // reused holder may have hidden it.
        if (desc == null || desc.isEmpty()) {
            holder.getDescLbl().setVisibility(View.GONE);
        } else {
            holder.getDescLbl().setVisibility(View.VISIBLE);
            holder.getDescLbl().setText(desc);
        }
        if (image == null) {
            // Clears any image a reused holder may still show.
            holder.getCardViewImg().setImageDrawable(null);
        } else {
            Picasso.get().load(image.toString()).into(holder.getCardViewImg());
        }
    }
}
