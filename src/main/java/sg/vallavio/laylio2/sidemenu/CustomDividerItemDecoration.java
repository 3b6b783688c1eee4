/*
 * Keeps the platform divider's drawing and its own offset, then widens each item's offset by a
 * fixed spacing on the side the divider sits.
 */
package sg.vallavio.laylio2.sidemenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/** The platform's list divider, with the given space in pixels after each row. */
public class CustomDividerItemDecoration extends DividerItemDecoration {
    private final int orientation;
    private final int spacing;

    public CustomDividerItemDecoration(Context context, int orientation, int spacing) {
        super(context, orientation);
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The parent fills outRect with the divider's size first and spacing is added on top, so a
        // 2 px divider with spacing 8 leaves a 10 px gap.
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == VERTICAL) {
            outRect.bottom += spacing;
        } else {
            outRect.right += spacing;
        }
    }
}
