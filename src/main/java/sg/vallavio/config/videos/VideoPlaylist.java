package sg.vallavio.config.videos;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sg.vallavio.Categorizable;
import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;

/**
 * A playlist of videos.
 */
public class VideoPlaylist implements RadioactiveContentObject, Categorizable {
    private String id;
    private String title;
    /**
     * The array itself is returned, so changes a caller makes show in this playlist.
     */
    private String[] categories;
    private List<Image> images;
    /**
     * A single image URL held next to the images list; getImageUrl reads only this one.
     */
    private String image;
    private List<Video> videos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String[] getCategories() {
        return categories;
    }

    public List<Image> getImages() {
        return images;
    }

    /** The playlist's image URL as stored, or null. */
    public String getImage() {
        return image;
    }

    /** The playlist's image as a URL, or null when it is missing or malformed. */
    public URL getImageUrl() {
        // Missing and malformed values both give null; getImage returns the raw text.
        if (image == null) {
            return null;
        }
        try {
            return new URL(image);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public List<Video> getVideos() {
        return videos;
    }
}
