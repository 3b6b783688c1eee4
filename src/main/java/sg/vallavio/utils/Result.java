package sg.vallavio.utils;

/**
 * The outcome of an extraction: a Success holds its value, a Failure holds none.
 */
public interface Result<T> {
    /**
     * Check this before get: a Failure throws NoSuchElementException.
     */
    boolean isSuccessful();

    T get();
}
