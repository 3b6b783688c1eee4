package sg.vallavio.laylio2.utils;

import java.util.List;

import rx.Observable;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.stations.Station;

/**
 * Streams that the app's screens share.
 */
public class CommonObservableOps {

    /** The selected station, on each change of the stations or the selection; nothing while no station is selected. */
    public static Observable<Station> getSelectedStationObservable(Observable<List<Station>> stationsObservable,
                                                                   Observable<SelectedItem> selectedItemObservable) {
        return Observable.combineLatest(stationsObservable, selectedItemObservable, (stations, selectedItem) -> {
            for (Station station : stations) {
                if (station.getId().equals(selectedItem.getSelectedStationId())) {
                    return station;
                }
            }
            return null;
        }).filter(station -> station != null).distinctUntilChanged();
    }
}
