package sg.vallavio.laylio2.contentFragments.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * A featured card other than the prime one: image, title and a preview of the description.
 */
public class NonPrimeFeaturedContentItemViewHolder extends ContentListItemViewHolder {
    private final ImageView img;
    private final TextView titleLbl;
    private final TextView contentPreviewLbl;

    public NonPrimeFeaturedContentItemViewHolder(View itemView, ImageView img, TextView titleLbl, TextView contentPreviewLbl) {
        super(itemView);
        this.img = img;
        this.titleLbl = titleLbl;
        this.contentPreviewLbl = contentPreviewLbl;
    }

    public ImageView getImg() {
        return img;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getContentPreviewLbl() {
        return contentPreviewLbl;
    }
}
