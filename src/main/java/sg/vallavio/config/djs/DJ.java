package sg.vallavio.config.djs;

import sg.vallavio.RadioactiveContentObject;

/**
 * A DJ of a product or station.
 */
public class DJ implements RadioactiveContentObject {
    /**
     * This is the only mapped field; other JSON fields are dropped.
     */
    private String id;

    public String getId() {
        return id;
    }
}
