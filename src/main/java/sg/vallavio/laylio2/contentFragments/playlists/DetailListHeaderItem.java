package sg.vallavio.laylio2.contentFragments.playlists;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * The header row of a detail list (view type 12): the title, and the description cut to
 * COLLAPSED_LINES lines until "more" expands it. The adapter flips isExpanded() when the more/less
 * label is tapped. The content shown has nothing to sort by, so the menu and its sorting card stay
 * hidden.
 */
public class DetailListHeaderItem implements ContentListItemType {
    private static final int COLLAPSED_LINES = 3;

    private final String title;
    private final String description;
    private final int color;
    private boolean expanded;

    public DetailListHeaderItem(String title, String description, int color) {
        this.title = title;
        this.description = description;
        this.color = color;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        return 12;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder) {
        DetailHeaderItemViewHolder holder = (DetailHeaderItemViewHolder) viewHolder;
        holder.getTitleLbl().setText(title);
        holder.getMenuBtn().setVisibility(View.GONE);
        holder.getSortingOptionCardView().setVisibility(View.GONE);

        final TextView descLbl = holder.getDescLbl();
        final TextView moreLbl = holder.getMoreTextView();
        moreLbl.setTextColor(color);
        moreLbl.setText(expanded ? R.string.less_label : R.string.more_label);
        moreLbl.setVisibility(View.GONE);
        if (description == null || description.isEmpty()) {
            descLbl.setVisibility(View.GONE);
            return;
        }
        descLbl.setVisibility(View.VISIBLE);
        descLbl.setText(description);
        descLbl.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        showMoreOnceLaidOut(descLbl, moreLbl, expanded);
    }

    /** Once the description is laid out: "less" while expanded, "more" only when the text was cut. */
    static void showMoreOnceLaidOut(final TextView descLbl, final TextView moreLbl, final boolean expanded) {
        descLbl.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = descLbl.getLayout();
                boolean cut = layout != null && layout.getLineCount() > 0
                        && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
                moreLbl.setVisibility(expanded || cut ? View.VISIBLE : View.GONE);
            }
        });
    }
}
