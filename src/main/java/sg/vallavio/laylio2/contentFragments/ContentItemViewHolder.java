package sg.vallavio.laylio2.contentFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of a plain content item (view type 2): title, description and image. Also used for each
 * half of a twin-images row and inside a side-imaged row.
 */
public class ContentItemViewHolder extends ContentListItemViewHolder {
    private final TextView titleLbl;
    private final TextView descLbl;
    private final ImageView bgImg;

    /**
     * The views are passed in, not looked up in itemView. ContentListItem.handleViewHolder writes
     * to all three, so none may be null.
     */
    public ContentItemViewHolder(View itemView, TextView titleLbl, TextView descLbl, ImageView bgImg) {
        super(itemView);
        this.titleLbl = titleLbl;
        this.descLbl = descLbl;
        this.bgImg = bgImg;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getDescLbl() {
        return descLbl;
    }

    public ImageView getBgImg() {
        return bgImg;
    }
}
