/*
 * Shows a list of stations in a RecyclerView and publishes taps as Station values. setItems
 * replaces the adapter's own list and refreshes it, and onBindViewHolder fills each row's logo,
 * name and description. Taps go through a PublishSubject exposed by getItemClickObservable, so
 * subscribers see only taps made after they subscribe. Subclasses provide the view holders.
 */
package sg.vallavio.laylio.common.stations;

import android.content.Context;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.config.Image;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

public abstract class StationListAdapter extends RecyclerView.Adapter<StationViewHolder> {
    private Context context;
    private List<Station> stations;
    private PublishSubject<Station> itemClickSubject;
    private int genericImageId;

    public StationListAdapter(Context context, int genericImageId) {
        this.context = context;
        this.genericImageId = genericImageId;
        this.stations = new ArrayList<>();
        this.itemClickSubject = PublishSubject.create();
    }

    public Context getContext() {
        return context;
    }

    public Observable<Station> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public List<Station> getStations() {
        // Returns the adapter's backing list itself, so edits made through it skip
        // notifyDataSetChanged.
        return stations;
    }

    public void setItems(List<Station> stations) {
        // Copies into the adapter's own list, so later changes to the caller's list do not affect
        // the rows.
        this.stations.clear();
        this.stations.addAll(stations);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(
            StationViewHolder stationViewHolder,
            final int position
    ) {
        final Station station = stations.get(position);
        ImageFinder imageFinder = new ImageFinder(station.getLogos());
        // Looks up a logo for a 600 by 600 target; when none is found the URL is null, and Picasso
        // then shows only the placeholder.
        Image logo = imageFinder.findImage(600, 600);
        String logoUrl = logo != null ? logo.getUrlString() : null;

        // Each view is optional in the holder, so rows whose layout lacks one skip that part.
        if (stationViewHolder.getStationLogo() != null) {
            RequestCreator creator = Picasso.get().load(logoUrl);
            creator.placeholder(AppCompatResources.getDrawable(context, genericImageId));
            // fit defers loading until the target view is measured and resizes the image to its
            // bounds; centerCrop then crops it to fill them.
            creator.fit();
            creator.centerCrop();
            creator.into(stationViewHolder.getStationLogo());
        }

        stationViewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickSubject.onNext(stations.get(position));
                    }
                }
        );

        if (stationViewHolder.getStationName() != null) {
            stationViewHolder.getStationName().setText(station.getName());
        }

        if (stationViewHolder.getStationDescription() != null) {
            stationViewHolder.getStationDescription().setText(station.getDescription());
        }
    }
}
