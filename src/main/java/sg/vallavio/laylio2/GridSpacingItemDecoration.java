package sg.vallavio.laylio2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid list with spanCount columns. With includeEdge, the
 * spacing also runs along the outer edges (left, right and above the first row); without it,
 * only between cells. The column count must match the grid layout manager's span count.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        // A span count below 1 counts as 1, so the divisions below never divide by zero.
        this.spanCount = Math.max(spanCount, 1);
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items being removed have no adapter position; their offsets are left at zero.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Assumes every item spans one column; wider items would shift the columns.
        int column = position % spanCount;

        // Each cell takes its share of the spacing on either side, so that every column keeps the
        // same width.
        if (includeEdge) {
            // Example, spacing 12 and 3 columns: left 12, 8, 4 and right 4, 8, 12. Each column
            // gives up 16.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Example, spacing 12 and 3 columns: left 0, 4, 8 and right 8, 4, 0. Each column gives
            // up 8.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // The first row gets no top offset; later rows get the spacing above them.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
