package sg.vallavio.config.events;

import sg.vallavio.RadioactiveContentObject;

/**
 * An event of a product or station.
 */
public class Event implements RadioactiveContentObject {
    /**
     * This is the only mapped field; other JSON fields are dropped.
     */
    private String id;

    public String getId() {
        return id;
    }
}
