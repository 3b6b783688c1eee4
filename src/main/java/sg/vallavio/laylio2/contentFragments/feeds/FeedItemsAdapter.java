/*
 * Holds the rows of a feed's detail list and binds them to views that are all inflated from one
 * feed-item layout, whatever the view type. setItems replaces all rows at once, and each tap on a
 * row publishes that row's current item through getItemClickObservable. For feed-item rows,
 * binding also checks after layout whether the description was cut short, and the more label
 * toggles expansion and rebinds the row. The ripple colour set through setRippleColor is read when
 * each view is created.
 */
package sg.vallavio.laylio2.contentFragments.feeds;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class FeedItemsAdapter extends RecyclerView.Adapter<ContentListItemViewHolder> implements RippleColorTarget {
    private Context context;
    private List<ContentListItemType> items;
    /**
     * Emits the item under a tapped row. As a PublishSubject it gives subscribers only the taps
     * that happen after they subscribe.
     */
    private PublishSubject<ContentListItemType> itemClickSubject;
    /**
     * Zero until setRippleColor is called. A new value reaches only views created afterwards,
     * because existing rows are not rebound.
     */
    private int rippleColor;
    private AbstractTracker tracker;

    public FeedItemsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        itemClickSubject = PublishSubject.create();
        tracker = new TrackerFactory().getTracker(context);
    }

    public Observable<ContentListItemType> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the passed list do not
     * reach the adapter until setItems is called again. The whole list is then redrawn.
     */
    public void setItems(List<ContentListItemType> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    @Override
    public void onBindViewHolder(final ContentListItemViewHolder holder, int position) {
        // The item is looked up by the holder's adapter position rather than by the position
        // argument.
        ContentListItemType item = items.get(holder.getAdapterPosition());

        item.handleViewHolder(context, holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that an update has removed, or not yet placed, has no position: nothing opens.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickSubject.onNext(items.get(adapterPosition));
                }
            }
        });

        // onCreateViewHolder always returns a FeedItemViewHolder, so the item here must be a
        // FeedListItem or the cast throws.
        if (holder instanceof FeedItemViewHolder) {


            final FeedItemViewHolder itemHolder = ((FeedItemViewHolder) holder);
            final FeedListItem listItem = (FeedListItem) item;

            // The expand option is shown when the laid-out description is cut short (its last line
            // ellipsized). The listener is removed at the first layout after the bind (a hidden
            // description has none to read), and the row is only redrawn when the option changes,
            // so a bind does not start a relayout loop.
            itemHolder.getDescriptionLbl().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Layout layout = itemHolder.getDescriptionLbl().getLayout();
                    itemHolder.getDescriptionLbl().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        // Example: a description laid out in 3 lines whose third line has 12
                        // ellipsized characters is cut short. With 0 lines, or no ellipsis on the
                        // last line, it is not.
                        boolean cutShort = lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
                        if (cutShort != listItem.isDisplayExpandOpt()) {
                            listItem.setDisplayExpandOpt(cutShort);
                            notifyItemChanged(itemHolder.getAdapterPosition());
                        }
                    }
                }
            });

            itemHolder.getMoreLbl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the expanded flag, sends the same tracking event for
                    // expanding and collapsing, and rebinds the row to show the new state.
                    if (listItem.isExpanded()) {
                        listItem.setIsExpanded(false);
                    } else {
                        listItem.setIsExpanded(true);
                    }
                    tracker.trackFeedItemExpanded(listItem.getTitle());
                    notifyItemChanged(itemHolder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ContentListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: every row inflates the same layout, wrapped in a ripple layout
        // that becomes the holder's item view.
        View view = LayoutInflater.from(context).inflate(R.layout.feed_items_view, parent, false);
        ImageView img = view.findViewById(R.id.feed_item_image_img);
        TextView titleLbl = view.findViewById(R.id.feed_item_title_lbl);
        TextView descriptionLbl = view.findViewById(R.id.feed_item_description_lbl);
        TextView moreLbl = view.findViewById(R.id.more_lbl);

        MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
        rippleBuilder = rippleBuilder.rippleOverlay(true)
                .rippleColor(rippleColor)
                .rippleAlpha(0.26F)
                .rippleDuration(100);

        MaterialRippleLayout rippleLayout = rippleBuilder
                .create();

        FeedItemViewHolder viewHolder = new FeedItemViewHolder(
                rippleLayout,
                titleLbl,
                descriptionLbl,
                img,
                moreLbl);

        return viewHolder;
    }
}
