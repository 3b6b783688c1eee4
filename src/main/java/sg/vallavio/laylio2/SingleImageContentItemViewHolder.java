/*
 * Keeps the three views of a single-image card, passed in by whoever inflates the card.
 * SingleImageContentListItem.handleViewHolder casts to this class and fills them on each bind,
 * without looking views up again.
 */
package sg.vallavio.laylio2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * Holder of a single-image card (view type 10): a wide image with a title and description.
 */
public class SingleImageContentItemViewHolder extends ContentListItemViewHolder {
    private final ImageView cardViewImg;
    private final TextView titleLbl;
    private final TextView descLbl;

    /**
     * The views are fixed for the holder's lifetime; the holder only stores them.
     */
    public SingleImageContentItemViewHolder(View itemView, ImageView cardViewImg, TextView titleLbl, TextView descLbl) {
        super(itemView);
        this.cardViewImg = cardViewImg;
        this.titleLbl = titleLbl;
        this.descLbl = descLbl;
    }

    public ImageView getCardViewImg() {
        return cardViewImg;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getDescLbl() {
        return descLbl;
    }
}
