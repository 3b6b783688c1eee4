/*
 * Turns a list of ContentListItemType rows into views for a RecyclerView. getItemViewType hands
 * each row's own type to onCreateViewHolder, which inflates a DetailHeaderItemViewHolder for type
 * 12 and, for any other type, an entry holder wrapped in a ripple. onBindViewHolder lets the row
 * fill its holder through handleViewHolder, then wires the taps. The header keeps its expanded
 * flag in its own object, while entries are tracked in expandedItems by key, so their state
 * survives setItems with fresh row objects. Taps reach subscribers through two PublishSubjects, so
 * a subscriber sees only taps made after it subscribed.
 */
package sg.vallavio.laylio2.contentFragments.playlists;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * The rows of a playlist's detail: its header (type 12) and its entries (type 2, a
 * PlaylistDetailListItem each). A tap on an entry and a tap on its download button go out as
 * separate streams; the more/less labels of the header and of each entry's description are
 * handled here.
 */
public class PlaylistDetailAdapter extends RecyclerView.Adapter<ContentListItemViewHolder> implements RippleColorTarget {
    /**
     * Entry descriptions collapse to two lines, one fewer than the header's three.
     */
    private static final int COLLAPSED_DESCRIPTION_LINES = 2;

    private final Context context;
    private final List<ContentListItemType> items = new ArrayList<>();
    private final PublishSubject<PlaylistDetailListItem> itemClickSubject = PublishSubject.create();
    private final PublishSubject<PlaylistDetailListItem> downloadClickSubject = PublishSubject.create();
    /** Keys of the entries whose description is shown in full. */
    private final Set<String> expandedItems = new HashSet<>();
    /**
     * Stays 0 until setRippleColor is called, and onCreateViewHolder reads it for each new entry
     * row.
     */
    private int rippleColor;

    public PlaylistDetailAdapter(Context context) {
        this.context = context;
    }

    public Observable<PlaylistDetailListItem> getItemClickObs() {
        return itemClickSubject;
    }

    public Observable<PlaylistDetailListItem> getDownloadClickObs() {
        return downloadClickSubject;
    }

    /** Copies the rows, so later changes to the list given have no effect here. */
    public void setItems(List<ContentListItemType> newItems) {
        items.clear();
        items.addAll(newItems);
        // Rebinds every row. expandedItems is not cleared here, so an expanded entry stays
        // expanded as long as its key comes back in the new list.
        notifyDataSetChanged();
    }

    /** Read when a row is made, so rows made before keep their colour. */
    @Override
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public ContentListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 12 gets the entry layout, so every row that isn't a header must
        // bind to a PlaylistDetailItemViewHolder.
        if (viewType == 12) {
            View view = LayoutInflater.from(context).inflate(R.layout.detail_list_header_item_view, parent, false);
            TextView titleLbl = view.findViewById(R.id.detail_header_title_lbl);
            TextView descLbl = view.findViewById(R.id.detail_header_desc_lbl);
            ImageView menuBtn = view.findViewById(R.id.detail_header_menu_btn);
            TextView moreLbl = view.findViewById(R.id.more_less_lbl);
            CardView sortingOptionCardView = view.findViewById(R.id.sorting_option_card_view);
            TextView newestLbl = view.findViewById(R.id.newest_lbl);
            TextView oldestLbl = view.findViewById(R.id.oldest_lbl);
            return new DetailHeaderItemViewHolder(view, titleLbl, descLbl, menuBtn, moreLbl, sortingOptionCardView, newestLbl, oldestLbl);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.playlist_detail_list_item_view, parent, false);
        TextView titleLbl = view.findViewById(R.id.playlist_item_title_lbl);
        TextView descLbl = view.findViewById(R.id.playlist_item_desc_lbl);
        TextView durationLbl = view.findViewById(R.id.playlist_item_duration_lbl);
        EqualizerView equalizerView = view.findViewById(R.id.playlist_item_equalizer);
        ImageView downloadBtn = view.findViewById(R.id.playlist_item_download_btn);
        ImageView downloadInProgressImg = view.findViewById(R.id.playlist_item_download_in_progress_img);
        ImageView downloadDoneImg = view.findViewById(R.id.playlist_item_download_done_img);
        TextView moreLbl = view.findViewById(R.id.playlist_item_more_lbl);
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(view)
                .rippleColor(rippleColor)
                .rippleDuration(200)
                .rippleAlpha(0.26f)
                .rippleOverlay(true)
                .create();
        // The ripple takes the row's place, so it takes the row's full width too.
        rippleLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ripple layout becomes the holder's itemView, so the row tap set in onBindViewHolder
        // lands on the ripple. The child views were looked up in the inflated layout before it was
        // wrapped.
        return new PlaylistDetailItemViewHolder(rippleLayout, titleLbl, descLbl, durationLbl, equalizerView,
                downloadBtn, downloadInProgressImg, downloadDoneImg, moreLbl);
    }

    @Override
    public void onBindViewHolder(final ContentListItemViewHolder holder, int position) {
        final ContentListItemType item = items.get(position);
        // The row fills its own views first, so the max lines, label and listeners set below win
        // over any the row's binding set.
        item.handleViewHolder(context, holder);

        if (item instanceof DetailListHeaderItem) {
            final DetailListHeaderItem header = (DetailListHeaderItem) item;
            ((DetailHeaderItemViewHolder) holder).getMoreTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    header.setExpanded(!header.isExpanded());
                    // Rebinds the header, whose handleViewHolder reads the flipped flag for its
                    // max lines and label. The position is read at tap time, not captured at bind
                    // time, so it stays right after rows move.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
            return;
        }

        // Every row that isn't a header is cast to an entry here, matching the holder made for
        // non-12 types.
        final PlaylistDetailListItem entry = (PlaylistDetailListItem) item;
        final PlaylistDetailItemViewHolder entryHolder = (PlaylistDetailItemViewHolder) holder;
        // This is the key the fragment built from the playlist id and the entry's position, so
        // expansion follows the position and not the entry object.
        final String key = entry.getPlaylistItemTuple().getA();
        final boolean expanded = expandedItems.contains(key);
        final TextView descLbl = entryHolder.getDescLbl();
        final TextView moreLbl = entryHolder.getMoreLbl();
        descLbl.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_DESCRIPTION_LINES);
        moreLbl.setText(expanded ? R.string.less_label : R.string.more_label);
        // Hidden until the posted check runs, so a recycled holder never shows the label left over
        // from its previous row.
        moreLbl.setVisibility(View.GONE);
        // The description's visibility here is whatever the entry's own binding left. With no
        // description shown, the label stays hidden.
        if (descLbl.getVisibility() == View.VISIBLE) {
            DetailListHeaderItem.showMoreOnceLaidOut(descLbl, moreLbl, expanded);
        }
        moreLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the key was absent, so one call toggles: an expanded
                // key is removed and any other key is added.
                if (!expandedItems.remove(key)) {
                    expandedItems.add(key);
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        entryHolder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emits the entry as it was bound. What a tap does is left to subscribers; the
                // fragment starts a download only for entries not yet downloaded.
                downloadClickSubject.onNext(entry);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row, ripple included, reports the entry. The download button has its
                // own click listener, so it takes its own taps.
                itemClickSubject.onNext(entry);
            }
        });
    }
}
