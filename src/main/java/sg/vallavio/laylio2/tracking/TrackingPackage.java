package sg.vallavio.laylio2.tracking;

import java.util.List;
import java.util.Map;

import sg.vallavio.config.stations.Station;

/**
 * What a content section shows when its view is tracked: its content by category, and the station
 * it shows it for.
 */
public class TrackingPackage<T> {
    /**
     * Content lists by category name. The map is kept as passed in, so later changes to it show
     * here.
     */
    private final Map<String, List<T>> map;
    private final Station station;

    public TrackingPackage(Map<String, List<T>> map, Station station) {
        this.map = map;
        this.station = station;
    }

    public Map<String, List<T>> getMap() {
        return map;
    }

    public Station getStation() {
        return station;
    }
}
