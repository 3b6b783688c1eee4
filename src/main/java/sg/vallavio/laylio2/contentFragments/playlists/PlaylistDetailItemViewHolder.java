/*
 * Holds the views of one playlist entry row, so they are found once, when PlaylistDetailAdapter
 * inflates the row, and not on every bind. The adapter reads the description, the more label and
 * the download button from it to wire expansion and taps. The other views are there for the
 * entry's own binding.
 */
package sg.vallavio.laylio2.contentFragments.playlists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

/**
 * A playlist entry's row (view type 2 in PlaylistDetailAdapter): title, description with its more
 * label, duration, the equalizer shown while the entry plays, and the download button with its
 * in-progress and done icons.
 */
public class PlaylistDetailItemViewHolder extends ContentListItemViewHolder {
    private final TextView titleLbl;
    private final TextView descLbl;
    private final TextView durationLbl;
    private final EqualizerView equalizerView;
    private final ImageView downloadButton;
    private final ImageView downloadInProgressView;
    private final ImageView downloadDoneView;
    private final TextView moreLbl;

    /**
     * itemView is the ripple layout that wraps the inflated row, while the other views come from
     * inside that row. The adapter's row-wide tap listener goes on itemView.
     */
    public PlaylistDetailItemViewHolder(View itemView, TextView titleLbl, TextView descLbl, TextView durationLbl,
                                        EqualizerView equalizerView, ImageView downloadButton,
                                        ImageView downloadInProgressView, ImageView downloadDoneView, TextView moreLbl) {
        super(itemView);
        this.titleLbl = titleLbl;
        this.descLbl = descLbl;
        this.durationLbl = durationLbl;
        this.equalizerView = equalizerView;
        this.downloadButton = downloadButton;
        this.downloadInProgressView = downloadInProgressView;
        this.downloadDoneView = downloadDoneView;
        this.moreLbl = moreLbl;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public TextView getDescLbl() {
        return descLbl;
    }

    public TextView getDurationLbl() {
        return durationLbl;
    }

    /**
     * The equalizer keeps its animating state in the view itself, so a recycled holder keeps
     * animating until stopBars is called on it.
     */
    public EqualizerView getEqualizerView() {
        return equalizerView;
    }

    public ImageView getDownloadButton() {
        return downloadButton;
    }

    public ImageView getDownloadInProgressView() {
        return downloadInProgressView;
    }

    public ImageView getDownloadDoneView() {
        return downloadDoneView;
    }

    public TextView getMoreLbl() {
        return moreLbl;
    }
}
