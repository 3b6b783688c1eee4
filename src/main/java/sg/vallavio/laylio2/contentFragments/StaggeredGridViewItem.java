package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.net.URL;

/**
 * One image of a staggered grid (view type 11), e.g. a photo of an album; its id tells which.
 */
public class StaggeredGridViewItem implements ContentListItemType {
    private final String id;
    private final URL image;

    /**
     * The id is not used in binding; image may be null.
     */
    public StaggeredGridViewItem(String id, URL image) {
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return 11;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        ImageView img = ((StaggeredGridViewItemViewHolder) viewHolder).getImg();
        // A null image clears the view, since a recycled holder may still show another photo.
        if (image == null) {
            img.setImageDrawable(null);
        } else {
            Picasso.get().load(image.toString()).into(img);
        }
    }
}
