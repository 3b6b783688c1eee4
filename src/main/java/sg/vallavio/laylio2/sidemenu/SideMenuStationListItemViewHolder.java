/*
 * Keeps the views of one side-menu station row so a list can rebind them without looking them up
 * again; whoever creates the holder finds the views and passes them in, and the getters hand them
 * back for binding.
 */
package sg.vallavio.laylio2.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SideMenuStationListItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView stationLogoImg;
    private final ImageView stationPlayingImg;
    private final ImageView stationStopImg;
    private final TextView stationNameLbl;
    private final TextView stationDescriptionLbl;
    /**
     * All fields are final, so a recycled holder keeps the same views and only their contents
     * change.
     */
    private final ProgressBar progressBar;

    /**
     * Takes the child views ready-made, so only the code that inflates the row knows the layout's
     * ids; none of the views is checked for null here.
     */
    public SideMenuStationListItemViewHolder(View itemView, ImageView stationLogoImg, ImageView stationPlayingImg,
                                             ImageView stationStopImg, TextView stationNameLbl,
                                             TextView stationDescriptionLbl, ProgressBar progressBar) {
        super(itemView);
        this.stationLogoImg = stationLogoImg;
        this.stationPlayingImg = stationPlayingImg;
        this.stationStopImg = stationStopImg;
        this.stationNameLbl = stationNameLbl;
        this.stationDescriptionLbl = stationDescriptionLbl;
        this.progressBar = progressBar;
    }

    public ImageView getStationLogoImg() {
        return stationLogoImg;
    }

    public ImageView getStationPlayingImg() {
        return stationPlayingImg;
    }

    public ImageView getStationStopImg() {
        return stationStopImg;
    }

    public TextView getStationNameLbl() {
        return stationNameLbl;
    }

    public TextView getStationDescriptionLbl() {
        return stationDescriptionLbl;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
