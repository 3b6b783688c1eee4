package sg.vallavio.laylio2.contentFragments.programmes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * Holder of a weekday row of the programmes (view type 5): the weekday's label and the buttons
 * that expand and collapse its programmes.
 */
public class ContentItemWeekdayViewHolder extends ContentListItemViewHolder {
    private final TextView weekdayLbl;
    private final ImageView expandBtn;
    private final ImageView collapseBtn;

    /**
     * Expand and collapse are two separate button views, both handed in by the caller.
     */
    public ContentItemWeekdayViewHolder(View itemView, TextView weekdayLbl, ImageView expandBtn, ImageView collapseBtn) {
        super(itemView);
        this.weekdayLbl = weekdayLbl;
        this.expandBtn = expandBtn;
        this.collapseBtn = collapseBtn;
    }

    public TextView getWeekdayLbl() {
        return weekdayLbl;
    }

    public ImageView getExpandBtn() {
        return expandBtn;
    }

    public ImageView getCollapseBtn() {
        return collapseBtn;
    }
}
