package sg.vallavio.adwizz;

import sg.vallavio.common.data.OblenoZones;

/**
 * The ad zones of the station to play (null when it has none) and the session's parameters.
 */
public class OblenoConfiguration {
    private final OblenoZones zones;
    private final OblenoParams params;

    public OblenoConfiguration(OblenoZones zones, OblenoParams params) {
        this.zones = zones;
        this.params = params;
    }

    /**
     * Null when there was no station or it has no zones entry; callers must check.
     */
    public OblenoZones getZones() {
        return zones;
    }
}
