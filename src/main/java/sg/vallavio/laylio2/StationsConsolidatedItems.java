/*
 * Bundles the product, its station list, the ad zones keyed by station id and the user profile in
 * one object, so a single value can carry them together. Every field is a final reference stored
 * as given and read through its getter.
 */
package sg.vallavio.laylio2;

import java.util.List;
import java.util.Map;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

/** What starting a station's stream needs: the product, its stations and ad zones, the listener, and the player's state. */
public class StationsConsolidatedItems {
    private final Product product;
    private final List<Station> stationList;
    /**
     * Keyed by station id; an id without an entry yields null on lookup.
     */
    private final Map<String, OblenoZones> oblenoZonesByStationId;
    private final UserProfile userProfile;

    /**
     * Lists and maps are kept by reference, not copied, so later changes to them show through the
     * getters.
     */
    public StationsConsolidatedItems(Product product, List<Station> stationList, Map<String, OblenoZones> oblenoZonesByStationId,
                                     UserProfile userProfile, PlayerState playerState) {
        this.product = product;
        this.stationList = stationList;
        this.oblenoZonesByStationId = oblenoZonesByStationId;
        this.userProfile = userProfile;
    }

    public Product getProduct() {
        return product;
    }

    public List<Station> getStationList() {
        return stationList;
    }

    /** The ad zones by station id. */
    public Map<String, OblenoZones> getOblenoZonesByStationId() {
        return oblenoZonesByStationId;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
