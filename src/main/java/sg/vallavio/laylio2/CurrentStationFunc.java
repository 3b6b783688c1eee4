package sg.vallavio.laylio2;

import java.util.List;

import rx.functions.Func1;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.stations.Station;

/**
 * The selected station out of the stations, or null when none of them is selected.
 */
public class CurrentStationFunc implements Func1<Tuple2<List<Station>, SelectedItem>, Station> {
    @Override
    public Station call(Tuple2<List<Station>, SelectedItem> stationsAndSelectedItem) {
        // A null selected id matches no station, so the result is null. Station ids must not be
        // null. On duplicate ids the first station wins.
        String selectedStationId = stationsAndSelectedItem.getB().getSelectedStationId();
        for (Station station : stationsAndSelectedItem.getA()) {
            if (station.getId().equals(selectedStationId)) {
                return station;
            }
        }
        return null;
    }
}
