package sg.vallavio.laylio2;

/** What the player plays and where: a station's stream or the play queue, here or on a Cast device. */
public enum PlayerMode {
    STREAM,
    PLAY_QUEUE,
    /**
     * The CAST_ values play on a Cast device rather than here.
     */
    CAST_STREAM,
    CAST_PODCAST
}
