package sg.vallavio;

/**
 * Marks the content types that can be shown together, such as on the home screen.
 */
public interface RadioactiveContentObject {
}
