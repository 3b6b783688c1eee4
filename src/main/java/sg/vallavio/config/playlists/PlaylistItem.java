package sg.vallavio.config.playlists;

/**
 * One audio item of a playlist.
 */
public class PlaylistItem {
    /**
     * A missing value stays at the int default 0, which getDuration reports as an unknown length.
     */
    private String title;
    private String description;
    private int duration;
    private String image;
    /**
     * Read through getUrlString; null marks an item that can't be played or downloaded.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The length in seconds; 0 when unknown. */
    public int getDuration() {
        return duration;
    }

    /** The item's image URL as stored, or null. */
    public String getImage() {
        return image;
    }

    /** The audio file's URL, or null when the item can't be played or downloaded. */
    public String getUrlString() {
        return url;
    }
}
