package sg.vallavio.config.photos;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One photo of an album.
 */
public class Photo {
    private String title;
    private String description;
    private String image;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The photo's URL, or null when it is missing or malformed. */
    public URL getImage() {
        return toUrl(image);
    }

    /**
     * The raw text, still available when getImage returns null for a malformed URL.
     */
    public String getImageString() {
        return image;
    }

    /** A page for the photo, or null when there is none. */
    public URL getLink() {
        // A malformed link also gives null.
        return toUrl(link);
    }

    /**
     * Malformed text gives null rather than an exception.
     */
    private static URL toUrl(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
