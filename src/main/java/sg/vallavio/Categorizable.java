package sg.vallavio;

/**
 * Content that can be grouped by category names.
 */
public interface Categorizable {
    /** The category names, or null or empty when the item has none. */
    String[] getCategories();
}
