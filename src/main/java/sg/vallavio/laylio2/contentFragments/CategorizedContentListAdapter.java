/*
 * Feeds a RecyclerView from an internal list of ContentListItemType entries and picks a layout for
 * each row from the integer type that the item reports. Most layouts are wrapped in a ripple
 * layout that takes the colour last passed to setRippleColor. On bind, each item fills its own
 * holder through handleViewHolder, and the adapter then attaches click listeners that push into
 * two PublishSubjects. One subject emits the tapped item, or the tapped half of a twin-image row.
 * The other emits a category header's title when its more label is tapped. Ripple settings are
 * read only when a holder is created, so setRippleColor must be called before the rows are first
 * laid out.
 */
package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SingleImageContentItemViewHolder;
import sg.vallavio.laylio2.TwinImagesContentItemViewHolder;
import sg.vallavio.laylio2.TwinImagesContentListItem;
import sg.vallavio.laylio2.contentFragments.playlists.DetailHeaderItemViewHolder;
import sg.vallavio.laylio2.contentFragments.playlists.DetailListHeaderItem;
import sg.vallavio.laylio2.contentFragments.programmes.ContentItemWeekdayViewHolder;

public class CategorizedContentListAdapter extends RecyclerView.Adapter<ContentListItemViewHolder> implements RippleColorTarget {
    private Context context;
    /**
     * Owned by the adapter: setItems copies entries into this list instead of keeping the caller's
     * list, and getItems returns it directly.
     */
    private List<ContentListItemType> items;
    /**
     * Hot subject: a subscriber sees only the clicks that happen after it subscribes.
     */
    private PublishSubject<ContentListItemType> itemClickSubject;
    private PublishSubject<String> moreLblClickSubject;
    /**
     * Stays 0 until setRippleColor is called; only onCreateViewHolder reads it.
     */
    private int rippleColor;
    public CategorizedContentListAdapter(Context context) {
        super();
        this.context = context;
        items = new ArrayList<>();
        itemClickSubject = PublishSubject.create();
        moreLblClickSubject = PublishSubject.create();
    }

    public PublishSubject<ContentListItemType> getItemClickSubject() {
        return itemClickSubject;
    }

    /**
     * Returns the same subject as getItemClickSubject, typed as Observable so callers see only the
     * subscribing side.
     */
    public Observable<ContentListItemType> getItemClickObservable() {
        return itemClickSubject;
    }

    public Observable<String> getMoreLblClickObs() {
        return moreLblClickSubject;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past the end reuses the last item's type; with 3 items, position 5
        // reports items.get(2).getItemType().
        if (position < items.size()) {
            return items.get(position).getItemType();
        }
        return items.get(items.size() - 1).getItemType();
    }

    public List<ContentListItemType> getItems() {
        return items;
    }

    /**
     * The argument must be a different list from getItems(), because clear runs before addAll and
     * would empty it first; the full notify then rebinds every row.
     */
    public void setItems(List<ContentListItemType> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call get the new colour; existing rows keep the colour they
     * were built with.
     */
    @Override
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    @Override
    public void onBindViewHolder(final ContentListItemViewHolder holder, final int position) {
        final ContentListItemType item = items.get(position);
        // Runs before any listener is attached, so the item has filled its views by the time
        // clicks are wired.
        item.handleViewHolder(context, holder);
        if (item instanceof ContentListItemHeader) {
            // Relies on header items being bound to a ContentItemTextViewHolder (built for type 1
            // below); any other holder would fail this cast.
            ContentItemTextViewHolder contentItemTextViewHolder = (ContentItemTextViewHolder) holder;
            final ContentListItemHeader header = (ContentListItemHeader) item;
            contentItemTextViewHolder.getMoreLbl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emits the header's title string, not the item, so subscribers tell
                    // more-label taps apart by title.
                    moreLblClickSubject.onNext(header.getTitle());
                }
            });
        }
        // Branches on the holder's class and then casts the item, so a twin-image holder may only
        // be bound to a TwinImagesContentListItem.
        if (holder instanceof TwinImagesContentItemViewHolder) {
            final TwinImagesContentListItem twinImagesItem = (TwinImagesContentListItem) item;
            TwinImagesContentItemViewHolder twinImagesContentItemViewHolder = (TwinImagesContentItemViewHolder) holder;
            twinImagesContentItemViewHolder.getItemHolder1().itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each half emits its own inner item; in this branch no listener is set on the
                    // row's root view, so the twin row itself is never emitted.
                    itemClickSubject.onNext(twinImagesItem.getContentListItem1());
                }
            });
            twinImagesContentItemViewHolder.getItemHolder2().itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickSubject.onNext(twinImagesItem.getContentListItem2());
                }
            });
        } else {
            // Listeners are replaced on every bind, so a recycled holder emits the item it
            // currently shows rather than the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickSubject.onNext(item);
                }
            });
        }

        // Detail header
        if (holder instanceof DetailHeaderItemViewHolder) {
            DetailHeaderItemViewHolder detailHeaderItemViewHolder = (DetailHeaderItemViewHolder) holder;
            // Same pairing rule as above: a DetailHeaderItemViewHolder must be bound to a
            // DetailListHeaderItem.
            final DetailListHeaderItem headerItem = (DetailListHeaderItem) item;
            detailHeaderItemViewHolder.getMoreTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag stored on the item itself, so the expanded state survives the
                    // holder being recycled.
                    if (headerItem.isExpanded()) {
                        headerItem.setExpanded(false);
                    } else {
                        headerItem.setExpanded(true);
                    }
                    // Rebinds the row at the position captured when this listener was set, which
                    // runs handleViewHolder again so the row shows the new expanded state.
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public ContentListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Weekday item
        if (viewType == 5) {
            // Handles the type codes 5, 1, 2, 4, 9, 10 and 12; the layout and holder class are
            // chosen by the code alone, whatever the item is.
            View view = LayoutInflater.from(context).inflate(R.layout.content_list_item_weekday_view, parent, false);
            MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
            rippleBuilder.rippleColor(rippleColor);
            rippleBuilder.rippleDuration(200);
            rippleBuilder.rippleAlpha(0.26f);
            rippleBuilder.rippleOverlay(true);
            // create() wraps the inflated view in a ripple layout that becomes the holder's root;
            // every rippled type below uses the same 200 ms duration, 0.26 alpha and overlay
            // settings.
            MaterialRippleLayout rippleLayout = rippleBuilder.create();
            TextView weekdayLbl = view.findViewById(R.id.content_item_weekday_lbl);
            final ImageView expandBtn = view.findViewById(R.id.expand_btn);
            final ImageView collapseBtn = view.findViewById(R.id.collapse_btn);
            ContentItemWeekdayViewHolder weekdayViewHolder = new ContentItemWeekdayViewHolder(rippleLayout, weekdayLbl, expandBtn, collapseBtn);
            return weekdayViewHolder;
        }
        // Category header
        if (viewType == 1) {
            // Category headers get no ripple; the plain inflated view is the holder's root, and
            // the more label receives its listener in onBindViewHolder.
            View view = LayoutInflater.from(context).inflate(R.layout.categorized_item_header_view, parent, false);
            TextView titleLbl = view.findViewById(R.id.title_lbl);
            TextView moreLbl = view.findViewById(R.id.more_lbl);
            ContentItemTextViewHolder textViewHolder = new ContentItemTextViewHolder(view, titleLbl, moreLbl);
            return textViewHolder;
        }
        // Plain content item
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_list_item_without_segment_view, parent, false);
            MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
            rippleBuilder.rippleColor(rippleColor);
            rippleBuilder.rippleDuration(200);
            rippleBuilder.rippleAlpha(0.26f);
            rippleBuilder.rippleOverlay(true);
            MaterialRippleLayout rippleLayout = rippleBuilder.create();
            TextView titleLbl = view.findViewById(R.id.content_item_title_lbl);
            TextView descLbl = view.findViewById(R.id.content_item_desc_lbl);
            ImageView bgImg = view.findViewById(R.id.content_item_bg_img);
            ContentItemViewHolder viewHolder = new ContentItemViewHolder(rippleLayout, titleLbl, descLbl, bgImg);
            return viewHolder;
        }
        // Side-imaged item
        if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.side_imaged_content_list_item, parent, false);
            MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
            rippleBuilder.rippleColor(rippleColor);
            rippleBuilder.rippleDuration(200);
            rippleBuilder.rippleAlpha(0.26f);
            rippleBuilder.rippleOverlay(true);
            MaterialRippleLayout rippleLayout = rippleBuilder.create();

            TextView titleLbl = view.findViewById(R.id.content_item_title_lbl);
            TextView descLbl = view.findViewById(R.id.content_item_desc_lbl);
            ImageView bgImg = view.findViewById(R.id.content_item_bg_img);
            // The inner holder keeps the unwrapped view as its root while the outer holder gets
            // the ripple wrapper, so the item's clicks and ripple belong to the outer holder.
            ContentItemViewHolder contentItemViewHolder = new ContentItemViewHolder(view, titleLbl, descLbl, bgImg);
            SideImagedContentItemViewHolder sideImagedContentItemViewHolder = new SideImagedContentItemViewHolder(rippleLayout, contentItemViewHolder);
            return sideImagedContentItemViewHolder;
        }
        // Twin images item
        if (viewType == 9) {
            View view = LayoutInflater.from(context).inflate(R.layout.twin_images_content_item_view, parent, false);

            // Each half of the row is wrapped in its own ripple layout and given its own holder,
            // which matches the per-half click listeners set in onBindViewHolder.
            View item1Layout = view.findViewById(R.id.twin_images_item_layout1);
            ImageView item1Img = view.findViewById(R.id.twin_images_items_view_img1);
            TextView item1TitleLbl = view.findViewById(R.id.twin_images_item_view_title_lbl1);
            TextView item1DescLbl = view.findViewById(R.id.twin_images_item_view_desc_lbl1);

            MaterialRippleLayout.RippleBuilder rippleBuilder1 = MaterialRippleLayout.on(item1Layout);
            rippleBuilder1.rippleColor(rippleColor);
            rippleBuilder1.rippleDuration(200);
            rippleBuilder1.rippleAlpha(0.26f);
            rippleBuilder1.rippleOverlay(true);
            MaterialRippleLayout rippleLayout1 = rippleBuilder1.create();
            ContentItemViewHolder contentItemViewHolder1 = new ContentItemViewHolder(rippleLayout1, item1TitleLbl, item1DescLbl, item1Img);

            View item2Layout = view.findViewById(R.id.twin_images_item_layout2);
            ImageView item2Img = view.findViewById(R.id.twin_images_item_view_img2);
            TextView item2TitleLbl = view.findViewById(R.id.twin_images_item_view_title_lbl2);
            TextView item2DescLbl = view.findViewById(R.id.twin_images_item_view_desc_lbl2);
            MaterialRippleLayout.RippleBuilder rippleBuilder2 = MaterialRippleLayout.on(item2Layout);
            rippleBuilder2.rippleColor(rippleColor);
            rippleBuilder2.rippleDuration(200);
            rippleBuilder2.rippleAlpha(0.26f);
            rippleBuilder2.rippleOverlay(true);
            MaterialRippleLayout rippleLayout2 = rippleBuilder2.create();
            ContentItemViewHolder contentItemViewHolder2 = new ContentItemViewHolder(rippleLayout2, item2TitleLbl, item2DescLbl, item2Img);

            // The outer holder's root is the unwrapped inflated view; only the two halves ripple.
            TwinImagesContentItemViewHolder twinImagesContentItemViewHolder = new TwinImagesContentItemViewHolder(view, contentItemViewHolder1, contentItemViewHolder2);
            return twinImagesContentItemViewHolder;
        }
        // Single image item
        if (viewType == 10) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_image_content_item_view, parent, false);
            // Child views are looked up before wrapping, so these references stay valid after the
            // wrapper is built.
            ImageView cardViewImg = view.findViewById(R.id.single_card_view_img);
            TextView titleLbl = view.findViewById(R.id.title_lbl);
            TextView descLbl = view.findViewById(R.id.desc_lbl);

            MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
            rippleBuilder.rippleColor(rippleColor);
            rippleBuilder.rippleDuration(200);
            rippleBuilder.rippleAlpha(0.26f);
            rippleBuilder.rippleOverlay(true);
            MaterialRippleLayout layout = rippleBuilder.create();

            SingleImageContentItemViewHolder singleImageContentItemViewHolder = new SingleImageContentItemViewHolder(layout, cardViewImg, titleLbl, descLbl);
            return singleImageContentItemViewHolder;
        }
        // Detail list header
        if (viewType == 12) {
            View view = LayoutInflater.from(context).inflate(R.layout.detail_list_header_item_view, parent, false);
            MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
            rippleBuilder.rippleColor(rippleColor);
            rippleBuilder.rippleDuration(200);
            rippleBuilder.rippleAlpha(0.26f);
            rippleBuilder.rippleOverlay(true);
            MaterialRippleLayout layout = rippleBuilder.create();

            TextView titleLbl = view.findViewById(R.id.detail_header_title_lbl);
            TextView descLbl = view.findViewById(R.id.detail_header_desc_lbl);
            ImageView menuBtn = view.findViewById(R.id.detail_header_menu_btn);
            TextView moreLbl = view.findViewById(R.id.more_less_lbl);
            // The sorting card and the newest and oldest labels are only handed to the holder
            // here; this adapter attaches no listeners to them.
            CardView sortingOptionCardView = view.findViewById(R.id.sorting_option_card_view);
            TextView newestLbl = view.findViewById(R.id.newest_lbl);
            TextView oldestLbl = view.findViewById(R.id.oldest_lbl);
            DetailHeaderItemViewHolder detailHeaderItemViewHolder = new DetailHeaderItemViewHolder(layout, titleLbl, descLbl, menuBtn, moreLbl, sortingOptionCardView, newestLbl, oldestLbl);
            return detailHeaderItemViewHolder;
        }
        // Reached for any type code not listed above.
        return null;
    }
}
