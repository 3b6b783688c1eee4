package sg.vallavio.laylio2.contentFragments;

import android.view.View;
import android.widget.ImageView;

/**
 * Holder of a staggered grid image (view type 11).
 */
public class StaggeredGridViewItemViewHolder extends ContentListItemViewHolder {
    private final ImageView img;

    /**
     * For type 11, itemView is the ripple layout that wraps img, as built in
     * ContentListItemAdapter.
     */
    public StaggeredGridViewItemViewHolder(View itemView, ImageView img) {
        super(itemView);
        this.img = img;
    }

    public ImageView getImg() {
        return img;
    }
}
