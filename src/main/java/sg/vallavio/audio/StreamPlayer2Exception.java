package sg.vallavio.audio;

/**
 * A player could not be made ready, for example because its audio library failed to start.
 */
public class StreamPlayer2Exception extends Exception {
    /**
     * Only a message is kept; no cause exception is passed on.
     */
    public StreamPlayer2Exception(String message) {
        super(message);
    }
}
