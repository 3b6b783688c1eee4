/*
 * Playlist holds an audio playlist's id, title, description, cover, images and items as plain
 * fields, each returned by its getter exactly as stored.
 */
package sg.vallavio.config.playlists;

import java.util.List;

import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;

/**
 * An audio playlist.
 */
public class Playlist implements RadioactiveContentObject {
    private String id;
    private String title;
    private String description;
    /**
     * Never parsed here; getCoverUrl hands out the raw string, so a malformed value reaches
     * callers unchanged.
     */
    private String coverUrl;
    private List<Image> images;
    private List<PlaylistItem> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The cover image URL as stored, or null. */
    public String getCoverUrl() {
        return coverUrl;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }
}
