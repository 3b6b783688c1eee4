package sg.vallavio.audio;

/**
 * A listener's queue of audio to play, stored per listener id.
 */
public class PlayQueue {
    private String id;

    /**
     * Queues are found by their map key; this id is not used for that.
     */
    public String getId() {
        return id;
    }
}
