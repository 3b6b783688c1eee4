package sg.vallavio.config.programmes;

import sg.vallavio.RadioactiveContentObject;

/**
 * A programme of a product or station.
 */
public class Programme implements RadioactiveContentObject {
    /**
     * The id is the only data this model keeps.
     */
    private String id;

    public String getId() {
        return id;
    }
}
