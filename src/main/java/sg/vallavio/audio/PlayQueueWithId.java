package sg.vallavio.audio;

/**
 * A play queue together with the listener id it was looked up by. The queue is null when that
 * listener has none.
 */
public class PlayQueueWithId {
    private final String id;
    private final PlayQueue playQueue;

    public PlayQueueWithId(String id, PlayQueue playQueue) {
        this.id = id;
        this.playQueue = playQueue;
    }

    /**
     * The id asked for, kept even when no queue was found under it.
     */
    public String getId() {
        return id;
    }

    public PlayQueue getPlayQueue() {
        return playQueue;
    }
}
