package sg.vallavio.config.news;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One entry of a feed. The description may hold HTML.
 */
public class FeedItem {
    private String title;
    /**
     * May hold HTML, so it needs rendering or stripping before it is shown as plain text.
     */
    private String description;
    private String image;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The entry's image, or null when it is missing or malformed. */
    public URL getImage() {
        return toUrl(image);
    }

    /**
     * Null when the link is missing or malformed.
     */
    public URL getLink() {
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
