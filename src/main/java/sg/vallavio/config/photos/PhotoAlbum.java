package sg.vallavio.config.photos;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sg.vallavio.Categorizable;
import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;

/**
 * A photo album. Categories group the albums on the categorized screen; tags filter the list of
 * one category.
 */
public class PhotoAlbum implements RadioactiveContentObject, Categorizable {
    private String id;
    private String title;
    private String description;
    private List<Image> images;
    /**
     * A single cover URL, kept apart from the sized images list.
     */
    private String image;
    private List<Photo> photos;
    /**
     * Null when the JSON has no tags; it is not replaced by an empty list.
     */
    private List<String> tags;
    private String[] categories;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Image> getImages() {
        return images;
    }

    /** The album's cover, or null when it is missing or malformed. */
    public URL getImage() {
        if (image == null) {
            return null;
        }
        try {
            return new URL(image);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Null when the JSON has no photos.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String[] getCategories() {
        // Returns the stored array itself, not a copy.
        return categories;
    }
}
