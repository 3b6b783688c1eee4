package sg.vallavio.laylio2.contentFragments.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;
import sg.vallavio.utils.ImageFinder;

/**
 * One card of the home screen: a content item of one type ("feeds", "photoalbums",
 * "videoplaylists", "audioplaylists", "partnercontacts") under its parent (the product or a
 * station), at a position of the home list. The prime card (view type 6) shows the image in the
 * frame that suits its shape; the others (view type 7) show a small image.
 */
public class FeaturedContentItem implements ContentListItemType {
    private final String contentType;
    private final String parentId;
    private final String id;
    private final String title;
    private final String description;
    private final List<Image> images;
    private final String fallbackImage;
    private final int position;
    private final boolean prime;

    public FeaturedContentItem(String contentType, String parentId, String id, String title, String description,
                               List<Image> images, String fallbackImage, int position, boolean prime) {
        this.contentType = contentType;
        this.parentId = parentId;
        this.id = id;
        this.title = title;
        this.description = description;
        this.images = images;
        this.fallbackImage = fallbackImage;
        this.position = position;
        this.prime = prime;
    }

    public String getContentType() {
        return contentType;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int getItemType() {
        return prime ? 6 : 7;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        if (prime) {
            PrimeFeaturedContentItemViewHolder holder = (PrimeFeaturedContentItemViewHolder) viewHolder;
            Image image = new ImageFinder(images).findImage(16, 9);
            // Wider than 6:5 is landscape, narrower than 5:6 portrait, square in between; an image
            // of unknown size goes in the landscape frame.
            double shape = image != null && image.getWidth() > 0 && image.getHeight() > 0
                    ? (double) image.getWidth() / image.getHeight() : 16 / 9d;
            holder.getLandscapeImageCardView().setVisibility(shape > 1.2 ? View.VISIBLE : View.GONE);
            holder.getSquareImgLayout().setVisibility(shape >= 1 / 1.2 && shape <= 1.2 ? View.VISIBLE : View.GONE);
            holder.getPortraitImageCardView().setVisibility(shape < 1 / 1.2 ? View.VISIBLE : View.GONE);
            ImageView imageView = shape > 1.2 ? holder.getLandscapeImg()
                    : shape < 1 / 1.2 ? holder.getPortraitImg() : holder.getSquareImg();
            load(image != null ? image.getUrlString() : fallbackImage, imageView);
            holder.getTitleLbl().setText(title);
            holder.getDescLbl().setText(description);
        } else {
            NonPrimeFeaturedContentItemViewHolder holder = (NonPrimeFeaturedContentItemViewHolder) viewHolder;
            Image image = new ImageFinder(images).findImage(100, 100);
            load(image != null ? image.getUrlString() : fallbackImage, holder.getImg());
            holder.getTitleLbl().setText(title);
            holder.getContentPreviewLbl().setText(description);
        }
    }

    private static void load(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(null);
        } else {
            Picasso.get().load(url).into(imageView);
        }
    }
}
