package sg.vallavio.config;

/**
 * An RGB colour, each part 0 to 255.
 */
public class Colour {
    /**
     * Values come from JSON, and nothing here enforces the 0 to 255 range.
     */
    private int r;
    private int g;
    private int b;

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
