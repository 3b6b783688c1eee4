package sg.vallavio.laylio2.contentFragments;

import android.view.View;
import android.widget.TextView;

/**
 * Holder of a category header (view type 1): the category's title and its "more" label.
 */
public class ContentItemTextViewHolder extends ContentListItemViewHolder {
    private final TextView titleLbl;
    private final TextView moreLbl;

    /**
     * Both labels are passed in, not looked up in itemView. ContentListItemHeader needs both to be
     * non-null.
     */
    public ContentItemTextViewHolder(View itemView, TextView titleLbl, TextView moreLbl) {
        super(itemView);
        this.titleLbl = titleLbl;
        this.moreLbl = moreLbl;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getMoreLbl() {
        return moreLbl;
    }
}
