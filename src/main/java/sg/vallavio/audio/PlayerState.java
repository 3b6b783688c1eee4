package sg.vallavio.audio;

/**
 * The state of the stream player as the screens show it.
 */
public enum PlayerState {
    /** Nothing plays: before the first play, after a stop, or when a stream could not start. */
    STOPPED,
    /** A stream was asked for and is connecting. */
    BUFFERING,
    /**
     * A stream is connected and playing; losing it leads to RECONNECTING.
     */
    PLAYING,
    /** A stream that played is being connected again. */
    RECONNECTING
}
