/*
 * Shows a list of stations, each row with a logo, name, description and a play, stop or loading
 * control, and reports taps on the row, play icon or stop icon through three Rx observables. setup
 * replaces the items, player state, player mode and now-playing station id, then redraws every
 * row. onCreateViewHolder builds a row from the caller's layout and view ids and wraps it in a
 * ripple. onBindViewHolder chooses the visible controls from those shared fields. setRippleColor
 * is read only when a row is created, so it must be called before rows are first built to affect
 * them.
 */
package sg.vallavio.laylio2.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.laylio2.PlayerMode;
import sg.vallavio.laylio2.R;

public class SideMenuStationListItemAdapter extends RecyclerView.Adapter<SideMenuStationListItemViewHolder> {

    private Context context;
    /**
     * Caller-supplied resource ids; the progress bar and stop image are looked up by fixed ids in
     * onCreateViewHolder instead.
     */
    private int mainLayoutId;
    private int stationLogoImgViewId;
    private int stationPlayingImgViewId;
    private int stationNameLblViewId;
    private int stationDescLblViewId;

    /**
     * Stays 0 until setRippleColor is called; rows already created keep the colour they were built
     * with.
     */
    private int rippleColor;

    /**
     * Owned by the adapter: setup copies the caller's elements into it, but the item objects are
     * shared, so selection flags set here are visible to the caller.
     */
    private List<SideMenuStationListItem> items;
    private PlayerState state;
    private PlayerMode mode;
    /**
     * Matched against each item's id with equals, so a null value marks no row as playing.
     */
    private String nowPlayingStationId;

    /**
     * PublishSubjects do not replay, so subscribers see only taps made after they subscribe.
     */
    private PublishSubject<SideMenuStationListItem> itemClickSubject;
    private PublishSubject<SideMenuStationListItem> playingImgClickSubject;
    private PublishSubject<SideMenuStationListItem> stopImgClickSubject;

    public SideMenuStationListItemAdapter(Context context, int mainLayoutId,
                                          int stationLogoImgViewId, int stationPlayingImgViewId, int stationNameLblViewId, int stationDescLblViewId) {
        super();
        this.context = context;
        this.mainLayoutId = mainLayoutId;
        this.stationLogoImgViewId = stationLogoImgViewId;
        this.stationPlayingImgViewId = stationPlayingImgViewId;
        this.stationNameLblViewId = stationNameLblViewId;
        this.stationDescLblViewId = stationDescLblViewId;

        items = new ArrayList<SideMenuStationListItem>();
        itemClickSubject = PublishSubject.create();
        playingImgClickSubject = PublishSubject.create();
        stopImgClickSubject = PublishSubject.create();
    }

    /**
     * Marks exactly one item when the position is in range and clears all flags otherwise; e.g.
     * three items and position 1 give false, true, false. notifyDataSetChanged is needed so every
     * row redraws its background.
     */
    private void setSelected(int selectedPosition) {
        for (int index = 0; index < items.size(); index++) {
            if (index == selectedPosition) {
                items.get(index).setSelected(true);
            } else {
                items.get(index).setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    public Observable<SideMenuStationListItem> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Observable<SideMenuStationListItem> getPlayingImgClickObservable() {
        return playingImgClickSubject;
    }

    public Observable<SideMenuStationListItem> getStopImgClickObservable() {
        return stopImgClickSubject;
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    /**
     * Clearing before addAll replaces rather than appends, so calling it again with the same list
     * does not duplicate rows.
     */
    public void setup(List<SideMenuStationListItem> items, PlayerState state, PlayerMode mode, final String nowPlayingStationId) {
        this.items.clear();
        this.items.addAll(items);

        this.state = state;
        this.mode = mode;
        this.nowPlayingStationId = nowPlayingStationId;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SideMenuStationListItemViewHolder holder, final int position) {

        final SideMenuStationListItem item = items.get(position);

        // The placeholder shows until the logo loads; centerCrop is paired with fit, which sizes
        // the image to the measured ImageView.
        RequestCreator requestCreator = Picasso.get().load(item.getStationLogo());
        requestCreator.placeholder(R.drawable.generic_img_image);
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(holder.getStationLogoImg());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the selected item when item is clicked
                setSelected(position);

                // set the on click item subject's value with the new item.
                itemClickSubject.onNext(item);
            }
        });

        // Both branches set a background because a recycled row would otherwise keep the previous
        // item's highlight.
        if (item.isSelected()) {

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.smoke_white));

        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Set progress bar color
        holder.getProgressBar().getIndeterminateDrawable().setColorFilter(item.getStationColor(), PorterDuff.Mode.MULTIPLY);

        // Reset on every bind because the CAST_STREAM branch swaps in the cast icon, which a
        // recycled row would keep otherwise.
        holder.getStationPlayingImg().setImageDrawable(context.getResources().getDrawable(R.drawable.btn_play_dark));

        // If the currently playing station id is the current viewing station, then update the ui of the item to reflect that it is playing or loading.
        if (item.getId().equals(nowPlayingStationId)) {

            // Only the playing station's row varies: STREAM with PLAYING shows the stop icon
            // tinted with the station colour, STREAM with RECONNECTING or BUFFERING shows only the
            // progress bar, and every other case shows the play icon, which is the cast icon under
            // CAST_STREAM. Each branch sets all three visibilities so recycled rows carry nothing
            // over.
            if (mode == PlayerMode.STREAM) {
                if (state == PlayerState.PLAYING) {
                    holder.getProgressBar().setVisibility(View.GONE);    // Hide progressbar
                    holder.getStationPlayingImg().setVisibility(View.GONE);   // Hide the static play button
                    holder.getStationStopImg().setVisibility(View.VISIBLE);   // Show the station stop button

                    // Apply the station's color to the stop image
                    DrawableCompat.setTint(holder.getStationStopImg().getDrawable(), item.getStationColor());

                } else if (state == PlayerState.RECONNECTING || state == PlayerState.BUFFERING) {
                    // Do not show play button
                    holder.getProgressBar().setVisibility(View.VISIBLE);    // Show progressbar
                    holder.getStationPlayingImg().setVisibility(View.GONE);   // Hide the static play button
                    holder.getStationStopImg().setVisibility(View.GONE);  // Hide station stop button

                } else {
                    holder.getProgressBar().setVisibility(View.GONE);    // Hide progressbar
                    holder.getStationPlayingImg().setVisibility(View.VISIBLE);   // Show the static play button
                    holder.getStationStopImg().setVisibility(View.GONE);  // Hide station stop button
                }

            } else if (mode == PlayerMode.CAST_STREAM) {

                holder.getProgressBar().setVisibility(View.GONE);    // Hide progressbar
                holder.getStationPlayingImg().setVisibility(View.VISIBLE);   // Show the static play button
                holder.getStationStopImg().setVisibility(View.GONE);  // Hide station stop button

                holder.getStationPlayingImg().setImageDrawable(context.getResources().getDrawable(R.drawable.cast_connected_icon));

            } else {

                holder.getProgressBar().setVisibility(View.GONE);    // Hide progressbar
                holder.getStationPlayingImg().setVisibility(View.VISIBLE);   // Show the static play button
                holder.getStationStopImg().setVisibility(View.GONE);  // Hide station stop button
            }

        } else {

            // Show the play button instead of the loading
            holder.getProgressBar().setVisibility(View.GONE);    // Hide progressbar
            holder.getStationPlayingImg().setVisibility(View.VISIBLE);   // Show the static play button
            holder.getStationStopImg().setVisibility(View.GONE);  // Hide station stop button
        }

        // Set holder's on click listener for playing image to the playingImgSubject. This is in case the image is showing.
        holder.getStationPlayingImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emits the bound item whether the icon is showing the play or the cast drawable.
                playingImgClickSubject.onNext(item);
            }
        });

        // Attached on every bind, although the stop icon is only visible for the playing station
        // in STREAM mode while PLAYING.
        holder.getStationStopImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopImgClickSubject.onNext(item);
            }
        });

        holder.getStationNameLbl().setText(item.getStationName());
        holder.getStationDescriptionLbl().setText(item.getStationDesc());
    }

    @Override
    public SideMenuStationListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View itemLayoutView = LayoutInflater.from(context).inflate(this.mainLayoutId, parent, false);

        // Get the views of the list item
        ImageView stationLogoImgView = itemLayoutView.findViewById(this.stationLogoImgViewId);
        TextView stationNameLblView = itemLayoutView.findViewById(this.stationNameLblViewId);
        TextView stationDescLblView = itemLayoutView.findViewById(this.stationDescLblViewId);
        ImageView stationPlayingImgView = itemLayoutView.findViewById(this.stationPlayingImgViewId);
        ProgressBar progressBar = itemLayoutView.findViewById(R.id.progress_bar);
        ImageView stationStopImgView = itemLayoutView.findViewById(R.id.station_stop_img);

        // The ripple layout built here wraps the inflated row and becomes the holder's itemView,
        // so the row click listener set in onBindViewHolder sits on the wrapper. The overlay draws
        // the ripple above the content at 0.26 alpha for 100 ms.
        MaterialRippleLayout.RippleBuilder materialRippleLayoutBuilder = MaterialRippleLayout.on(itemLayoutView);
        materialRippleLayoutBuilder.rippleOverlay(true);
        materialRippleLayoutBuilder.rippleColor(this.rippleColor);
        materialRippleLayoutBuilder.rippleAlpha(0.26f);
        materialRippleLayoutBuilder.rippleDuration(100);
        MaterialRippleLayout materialRippleLayout = materialRippleLayoutBuilder.create();

        return new SideMenuStationListItemViewHolder(materialRippleLayout, stationLogoImgView,
                stationPlayingImgView, stationStopImgView, stationNameLblView, stationDescLblView, progressBar);
    }
}
