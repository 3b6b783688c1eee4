package sg.vallavio.laylio.common.ripplecolor;

import android.graphics.Color;

import java.util.List;

import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Gives the target the primary colour (opaque) of the selected station, each time the selection
 * or the station list changes. While no listed station is selected, or the station has no
 * primary colour, the target keeps its colour.
 */
public class SelectedItemRippleColorTargetSubscriber extends CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>> {

    private RippleColorTarget target;

    public SelectedItemRippleColorTargetSubscriber(RippleColorTarget target) {
        this.target = target;
    }

    @Override
    public void onNext(Tuple2<SelectedItem, List<Station>> selectedItemAndStations) {
        SelectedItem selectedItem = selectedItemAndStations.getA();
        List<Station> stations = selectedItemAndStations.getB();
        // A null selection or station list leaves the target's colour as it is.
        if (selectedItem == null || stations == null) {
            return;
        }
        for (Station station : stations) {
            // The station's id is compared first, so a null selected id simply finds no match.
            if (station.getId().equals(selectedItem.getSelectedStationId())) {
                if (station.getColours() != null && station.getColours().getPrimary() != null) {
                    Colour colour = station.getColours().getPrimary();
                    // Color.rgb sets full alpha, so the ripple is always opaque.
                    target.setRippleColor(Color.rgb(colour.getR(), colour.getG(), colour.getB()));
                }
                // The first matching station ends the search, even when it has no primary colour.
                return;
            }
        }
    }
}
