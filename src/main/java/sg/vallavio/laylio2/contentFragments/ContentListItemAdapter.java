/*
 * Adds view type 11 to the categorized content adapter and hands every other type to the base
 * class. Its ripple colour is stored when set and used when each type 11 holder is built.
 */
package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;

import sg.vallavio.laylio2.R;

/**
 * The content list adapter that also shows staggered grid images (view type 11), e.g. the photos
 * of an album; every other view type is built as in CategorizedContentListAdapter.
 */
public class ContentListItemAdapter extends CategorizedContentListAdapter {
    private final Context context;
    /**
     * Stays 0 until setRippleColor is called.
     */
    private int rippleColor;

    public ContentListItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setRippleColor(int rippleColor) {
        // The base adapter still gets the colour for the view types it builds.
        super.setRippleColor(rippleColor);
        this.rippleColor = rippleColor;
    }

    @Override
    public ContentListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 11) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // The layout's root must be an ImageView, or this cast throws.
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.staggered_grid_view_item_view, parent, false);
        // The colour is read at creation, so holders built before a later setRippleColor keep the
        // old colour.
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(view)
                .rippleColor(rippleColor)
                .rippleDuration(200)
                .rippleAlpha(0.26f)
                .rippleOverlay(true)
                .create();
        return new StaggeredGridViewItemViewHolder(rippleLayout, view);
    }
}
