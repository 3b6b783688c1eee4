package sg.vallavio.config;

/**
 * One song played on a station, from the songs backend.
 */
public class PlayoutHistoryItem {
    /**
     * This is the only mapped field; Gson ignores the rest of the song's JSON.
     */
    private String id;

    public String getId() {
        return id;
    }
}
