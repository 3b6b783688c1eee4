package sg.vallavio.config;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An image URL with its size in pixels, so that a size can be picked from several.
 */
public class Image {
    private String url;
    private int width;
    /**
     * Width and height are 0 when the JSON gives no size.
     */
    private int height;

    /** The URL, or null when it is missing or malformed. */
    public URL getUrl() {
        // Parsed again on every call; getUrlString gives the raw text.
        return toUrl(url);
    }

    public String getUrlString() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private static URL toUrl(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            // A malformed URL is treated like a missing one, so callers must handle null.
            return null;
        }
    }
}
