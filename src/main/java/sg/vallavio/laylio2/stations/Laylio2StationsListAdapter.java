package sg.vallavio.laylio2.stations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.laylio.common.stations.StationListAdapter;
import sg.vallavio.laylio.common.stations.StationViewHolder;
import sg.vallavio.laylio2.R;

/**
 * The station picker's adapter: each station is a grid cell (station_list_item_view) with its
 * logo, name and description, and the generic image while the logo loads or when there is none.
 */
public class Laylio2StationsListAdapter extends StationListAdapter {

    public Laylio2StationsListAdapter(Context context) {
        // The generic image is the one the common adapter shows while a logo loads or when a
        // station has none.
        super(context, R.drawable.generic_img_image);
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, since the list adds the cell itself; the parent is passed so the
        // layout's size params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_list_item_view, parent, false);
        return new StationViewHolder(view,
                (ImageView) view.findViewById(R.id.station_logo_img),
                (TextView) view.findViewById(R.id.station_name_lbl),
                (TextView) view.findViewById(R.id.station_description_lbl));
    }
}
