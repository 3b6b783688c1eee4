package sg.vallavio;

/**
 * Where the shared code reports errors that it handles itself.
 */
public interface RadioactiveLogger {
    /**
     * Gets errors already handled; ErrorLogger writes them to the device log.
     */
    void logError(Throwable throwable);
}
