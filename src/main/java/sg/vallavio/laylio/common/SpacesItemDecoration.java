package sg.vallavio.laylio.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves half the given space (in pixels) on every side of each item of a list or grid, so that
 * neighbouring items are the whole space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        // With an odd space, e.g. 5, each side gets 2 left and top and 3 right and bottom, so
        // neighbours are still exactly 5 apart.
        outRect.set(half, half, space - half, space - half);
    }
}
