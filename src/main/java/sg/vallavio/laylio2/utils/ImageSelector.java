package sg.vallavio.laylio2.utils;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.utils.ImageFinder;

/**
 * Picks the image to show for some content: the one of its sized images that best fits the wanted
 * size (see ImageFinder), else the fallback given.
 */
public class ImageSelector {

    public static URL getDisplayImageURL(List<Image> images, int width, int height, URL fallback) {
        Image image = new ImageFinder(images).findImage(width, height);
        // An image that is found but has no URL also gives the fallback.
        if (image == null || image.getUrl() == null) {
            return fallback;
        }
        return image.getUrl();
    }

    /** The same choice as getDisplayImageURL, for a feed and its own image. */
    public static URL getFeedDisplayImageURL(List<Image> images, int width, int height, URL feedImage) {
        return getDisplayImageURL(images, width, height, feedImage);
    }

    public static String getDisplayImageString(List<Image> images, int width, int height, String fallback) {
        Image image = new ImageFinder(images).findImage(width, height);
        if (image == null) {
            return fallback;
        }
        return image.getUrlString();
    }

    public static String getDisplayImageString(List<Image> images, int width, int height, URL fallback) {
        // A null URL fallback becomes a null string fallback.
        return getDisplayImageString(images, width, height, fallback == null ? null : fallback.toString());
    }

    /** A playlist's cover, or else the image of one of its items (null when neither is set). */
    public static String selectPlaylistDisplayImage(String coverUrl, String itemImageUrl) {
        // An empty cover counts as missing. itemImageUrl is returned as given, even if it is empty
        // or null.
        if (coverUrl != null && !coverUrl.isEmpty()) {
            return coverUrl;
        }
        return itemImageUrl;
    }
}
