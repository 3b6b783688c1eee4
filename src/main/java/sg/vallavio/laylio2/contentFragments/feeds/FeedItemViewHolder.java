package sg.vallavio.laylio2.contentFragments.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * Holder of a feed detail row: title, description, image and the label that expands the
 * description.
 */
public class FeedItemViewHolder extends ContentListItemViewHolder {
    private final TextView titleLbl;
    private final TextView descriptionLbl;
    private final ImageView img;
    private final TextView moreLbl;

    /**
     * All four views are passed in ready. This holder only keeps them; the row that binds it sets
     * their content and what the more label does.
     */
    public FeedItemViewHolder(View itemView, TextView titleLbl, TextView descriptionLbl, ImageView img, TextView moreLbl) {
        super(itemView);
        this.titleLbl = titleLbl;
        this.descriptionLbl = descriptionLbl;
        this.img = img;
        this.moreLbl = moreLbl;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getDescriptionLbl() {
        return descriptionLbl;
    }

    public ImageView getImg() {
        return img;
    }

    public TextView getMoreLbl() {
        return moreLbl;
    }
}
