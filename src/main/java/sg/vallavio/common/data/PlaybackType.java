package sg.vallavio.common.data;

/**
 * What the player plays: a live station or podcasts.
 */
public enum PlaybackType {
    STATION,
    PODCAST
}
