/*
 * Binds one playlist track row: title, optional description, optional duration, an equalizer while
 * playing, and one of three download indicators chosen by state. The track tuple, playing flag,
 * download sign, station colour and parent playlist are fixed at construction; handleViewHolder
 * applies them to a holder each time it is called, and the getters expose them to other code.
 */
package sg.vallavio.laylio2.contentFragments.playlists;

import android.content.Context;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import sg.vallavio.Tuple2;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.utils.TimeDisplayUtils;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;
import sg.vallavio.laylio2.downloadManagement.DownloadSign;

public class PlaylistDetailListItem implements ContentListItemType {

    private boolean isPlaying;
    private DownloadSign sign;
    private int stationColor;

    private Playlist parentPlaylist;
    /**
     * The PlaylistItem is read from the second component; the String in the first is not used in
     * this class.
     */
    private Tuple2<String,PlaylistItem> playlistItemTuple;

    public PlaylistDetailListItem(Tuple2<String,PlaylistItem> playlistItemTuple,boolean isPlaying, DownloadSign sign, int stationColor, Playlist parentPlaylist) {
        this.playlistItemTuple = playlistItemTuple;
        this.isPlaying = isPlaying;
        this.sign = sign;
        this.stationColor = stationColor;
        this.parentPlaylist = parentPlaylist;
    }

    public DownloadSign getDownloadSign() {
        return sign;
    }

    public Playlist getParentPlaylist() {
        return parentPlaylist;
    }

    public Tuple2<String, PlaylistItem> getPlaylistItemTuple() {
        return playlistItemTuple;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder){
        // The holder must be a PlaylistDetailItemViewHolder, or this cast throws
        // ClassCastException.
        PlaylistDetailItemViewHolder holder = (PlaylistDetailItemViewHolder)viewHolder;
        PlaylistItem playlistItem = playlistItemTuple.getB();
        holder.getTitleLbl().setText(playlistItem.getTitle());
        // Null and empty descriptions both hide the label rather than show a blank line.
        if (playlistItem.getDescription() == null || playlistItem.getDescription().isEmpty()) {
            holder.getDescLbl().setVisibility(View.GONE);
        }
        else {
            holder.getDescLbl().setVisibility(View.VISIBLE);
            holder.getDescLbl().setText(playlistItem.getDescription());
        }

        int duration = playlistItem.getDuration();
        // Duration is in seconds: zero or negative hides the label, while a value such as 185 is
        // passed to getFormattedDisplayBySeconds for display.
        if(duration > 0) {
            holder.getDurationLbl().setVisibility(View.VISIBLE);
            holder.getDurationLbl().setText(TimeDisplayUtils.getFormattedDisplayBySeconds(duration));
        }
        else{
            holder.getDurationLbl().setVisibility(View.GONE);
        }

        // Visibility and animation are set together in both branches, so a holder last bound to a
        // playing row stops its bars.
        if (isPlaying) {
            holder.getEqualizerView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().animateBars();
        }
        else {
            holder.getEqualizerView().setVisibility(View.GONE);
            holder.getEqualizerView().stopBars();
        }

        // Each branch sets all three download views, so no state from an earlier bind of the same
        // holder shows through. The button takes the station colour; the progress and done views
        // use translucent black.
        if(sign == DownloadSign.NOT_DOWNLOAD){
            holder.getDownloadButton().setVisibility(View.VISIBLE);
            holder.getDownloadInProgressView().setVisibility(View.GONE);
            holder.getDownloadDoneView().setVisibility(View.GONE);
            DrawableCompat.setTint(holder.getDownloadButton().getDrawable(),stationColor);
        }
        else if(sign == DownloadSign.IN_PROGRESS){
            holder.getDownloadButton().setVisibility(View.GONE);
            holder.getDownloadInProgressView().setVisibility(View.VISIBLE);
            holder.getDownloadDoneView().setVisibility(View.GONE);
            DrawableCompat.setTint(holder.getDownloadInProgressView().getDrawable(),context.getResources().getColor(R.color.BlackTransluscent));
        }
        else if(sign == DownloadSign.NOT_DOWNLOADABLE){
            holder.getDownloadButton().setVisibility(View.GONE);
            holder.getDownloadInProgressView().setVisibility(View.GONE);
            holder.getDownloadDoneView().setVisibility(View.GONE);
        }
        else{
            holder.getDownloadButton().setVisibility(View.GONE);
            holder.getDownloadInProgressView().setVisibility(View.GONE);
            holder.getDownloadDoneView().setVisibility(View.VISIBLE);
            DrawableCompat.setTint(holder.getDownloadDoneView().getDrawable(),context.getResources().getColor(R.color.BlackTransluscent));
        }

        // The more label takes the station colour on every bind.
        holder.getMoreLbl().setTextColor(stationColor);
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    @Override
    public int getItemType(){
        return 2;
    }
}
