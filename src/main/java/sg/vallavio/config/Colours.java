package sg.vallavio.config;

/**
 * The colour scheme of a product or station.
 */
public class Colours {
    /**
     * Null when no primary colour was given.
     */
    private Colour primary;

    public Colour getPrimary() {
        return primary;
    }
}
