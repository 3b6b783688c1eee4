package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.net.URL;

/**
 * A plain content item (view type 2): an id for opening its detail, an image, a title and a
 * description. It is also each half of a TwinImagesContentListItem.
 */
public class ContentListItem implements ContentListItemType {
    private final String id;
    private final URL image;
    private final String title;
    private final String desc;

    /**
     * image may be null, which clears the picture. A null or empty desc hides the description
     * line.
     */
    public ContentListItem(String id, URL image, String title, String desc) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        ContentItemViewHolder holder = (ContentItemViewHolder) viewHolder;
        holder.getTitleLbl().setText(title);
        // An item without a description shows its title alone.
        if (desc == null || desc.isEmpty()) {
            holder.getDescLbl().setVisibility(View.GONE);
        } else {
            // Made visible again because the holder may be recycled from an item whose description
            // was hidden.
            holder.getDescLbl().setVisibility(View.VISIBLE);
            holder.getDescLbl().setText(desc);
        }
        // A recycled holder may still show an earlier item's picture, so a missing image clears
        // it.
        if (image == null) {
            holder.getBgImg().setImageDrawable(null);
        } else {
            // Picasso replaces any load still pending for this view, so a late earlier load
            // doesn't overwrite this item's image.
            Picasso.get().load(image.toString()).into(holder.getBgImg());
        }
    }
}
