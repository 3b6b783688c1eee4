/*
 * Produces a RadioactiveLogger through its one method, create.
 */
package sg.vallavio;

public interface LoggerFactory {
    RadioactiveLogger create();
}
