package sg.vallavio.laylio.common.stations;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a station list: the station's logo, name and description. Any of the three views may
 * be null when the row layout has no such view.
 */
public class StationViewHolder extends RecyclerView.ViewHolder {
    private final ImageView stationLogo;
    private final TextView stationName;
    private final TextView stationDescription;

    /**
     * The views are passed in, not looked up in itemView, so callers must null-check each getter's
     * result.
     */
    public StationViewHolder(View itemView, ImageView stationLogo, TextView stationName, TextView stationDescription) {
        super(itemView);
        this.stationLogo = stationLogo;
        this.stationName = stationName;
        this.stationDescription = stationDescription;
    }

    public ImageView getStationLogo() {
        return stationLogo;
    }

    public TextView getStationName() {
        return stationName;
    }

    public TextView getStationDescription() {
        return stationDescription;
    }
}
