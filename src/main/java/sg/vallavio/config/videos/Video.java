package sg.vallavio.config.videos;

/**
 * One video of a video playlist.
 */
public class Video {
    private String image_url;

    /** The video's image URL as stored, or null. */
    public String getImage_url() {
        return image_url;
    }
}
