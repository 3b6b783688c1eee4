package sg.vallavio.laylio2.contentFragments.playlists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * The header of a detail list (view type 12): title, description with a more/less label, and a
 * menu button with its newest/oldest sorting card.
 */
public class DetailHeaderItemViewHolder extends ContentListItemViewHolder {
    private final TextView titleLbl;
    private final TextView descLbl;
    private final ImageView menuBtn;
    private final TextView moreTextView;
    private final CardView sortingOptionCardView;
    private final TextView newestLbl;
    private final TextView oldestLbl;

    public DetailHeaderItemViewHolder(View itemView, TextView titleLbl, TextView descLbl, ImageView menuBtn, TextView moreTextView,
                                      CardView sortingOptionCardView, TextView newestLbl, TextView oldestLbl) {
        super(itemView);
        this.titleLbl = titleLbl;
        this.descLbl = descLbl;
        this.menuBtn = menuBtn;
        this.moreTextView = moreTextView;
        this.sortingOptionCardView = sortingOptionCardView;
        this.newestLbl = newestLbl;
        this.oldestLbl = oldestLbl;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getDescLbl() {
        return descLbl;
    }

    public ImageView getMenuBtn() {
        return menuBtn;
    }

    public TextView getMoreTextView() {
        return moreTextView;
    }

    public CardView getSortingOptionCardView() {
        return sortingOptionCardView;
    }

    public TextView getNewestLbl() {
        return newestLbl;
    }

    public TextView getOldestLbl() {
        return oldestLbl;
    }
}
