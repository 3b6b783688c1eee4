package sg.vallavio.config.videos;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One video of a video playlist.
 */
public class Video {
    private String image_url;
    private String id;
    private String title;
    private String description;
    /**
     * Kept as text and never parsed here.
     */
    private String url;

    /** The video's image URL as stored, or null. */
    public String getImage_url() {
        return image_url;
    }

    /** The image as a URL, or null when it is missing or malformed. */
    public URL getImageUrl() {
        // Both a missing and a malformed image give null, so callers can't tell them apart;
        // getImage_url gives the raw text.
        if (image_url == null) {
            return null;
        }
        try {
            return new URL(image_url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Where the video plays: a YouTube link, or the URL of a video file or stream. */
    public String getUrlString() {
        return url;
    }
}
