package sg.vallavio.laylio2.contentFragments.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * The prime featured card (view type 6): one of three image frames (landscape, square, portrait),
 * whichever suits the item's image, with the title and description.
 */
public class PrimeFeaturedContentItemViewHolder extends ContentListItemViewHolder {
    private final CardView landscapeImageCardView;
    private final View squareImgLayout;
    private final CardView portraitImageCardView;
    private final ImageView landscapeImg;
    private final ImageView squareImg;
    private final ImageView portraitImg;
    private final TextView titleLbl;
    private final TextView descLbl;

    public PrimeFeaturedContentItemViewHolder(View itemView, CardView landscapeImageCardView, View squareImgLayout,
                                              CardView portraitImageCardView, ImageView landscapeImg, ImageView squareImg,
                                              ImageView portraitImg, TextView titleLbl, TextView descLbl) {
        super(itemView);
        this.landscapeImageCardView = landscapeImageCardView;
        this.squareImgLayout = squareImgLayout;
        this.portraitImageCardView = portraitImageCardView;
        this.landscapeImg = landscapeImg;
        this.squareImg = squareImg;
        this.portraitImg = portraitImg;
        this.titleLbl = titleLbl;
        this.descLbl = descLbl;
    }

    public CardView getLandscapeImageCardView() {
        return landscapeImageCardView;
    }

    public View getSquareImgLayout() {
        return squareImgLayout;
    }

    public CardView getPortraitImageCardView() {
        return portraitImageCardView;
    }

    public ImageView getLandscapeImg() {
        return landscapeImg;
    }

    public ImageView getSquareImg() {
        return squareImg;
    }

    public ImageView getPortraitImg() {
        return portraitImg;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getDescLbl() {
        return descLbl;
    }
}
