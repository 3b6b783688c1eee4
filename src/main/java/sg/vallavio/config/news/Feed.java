/*
 * Feed holds one news feed as plain fields with getters that return them as stored, except the
 * feed image and link, which are kept as strings and parsed into a URL on each call. The
 * categories come through the Categorizable contract, and the entries are an array of FeedItem.
 */
package sg.vallavio.config.news;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sg.vallavio.Categorizable;
import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;

/**
 * A news feed with its entries.
 */
public class Feed implements RadioactiveContentObject, Categorizable {
    private String id;
    private String title;
    private String description;
    private String[] categories;
    private List<Image> images;
    /**
     * Kept as the raw string; getImage and getFeedImage both parse this same field, so they always
     * give the same result.
     */
    private String image;
    private String link;
    private FeedItem[] items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String[] getCategories() {
        return categories;
    }

    public List<Image> getImages() {
        return images;
    }

    /** The feed's own image, or null when it is missing or malformed. */
    public URL getImage() {
        return toUrl(image);
    }

    /** The same image as {@link #getImage()}. */
    public URL getFeedImage() {
        return toUrl(image);
    }

    public URL getLink() {
        return toUrl(link);
    }

    public FeedItem[] getItems() {
        return items;
    }

    /**
     * Builds a new URL on every call, returning null both for an absent string and for one the URL
     * constructor rejects, such as text with no scheme, so callers never see an exception.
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
