package sg.vallavio.laylio2.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sg.vallavio.config.photos.PhotoAlbum;

/**
 * Groups content by its categories.
 */
public class CategoryHelper {

    /**
     * The albums by category: categories in the order first seen, then "others" for the albums
     * without any category. An album with several categories is under each of them. Categories
     * left empty are dropped.
     */
    public static Map<String, List<PhotoAlbum>> categorizeAlbums(List<PhotoAlbum> albums) {
        // LinkedHashMap keeps the categories in the order they were first seen, with "others"
        // after them.
        Map<String, List<PhotoAlbum>> albumsByCategory = new LinkedHashMap<>();
        for (PhotoAlbum album : albums) {
            if (album.getCategories() != null) {
                for (String category : album.getCategories()) {
                    // The first pass only creates the keys, so the order is fixed before any album
                    // is placed.
                    albumsByCategory.put(category, new ArrayList<PhotoAlbum>());
                }
            }
        }
        albumsByCategory.put("others", new ArrayList<PhotoAlbum>());

        for (PhotoAlbum album : albums) {
            // A null array and an empty array both count as no category.
            if (album.getCategories() == null || album.getCategories().length == 0) {
                albumsByCategory.get("others").add(album);
            } else {
                for (String category : album.getCategories()) {
                    List<PhotoAlbum> categoryAlbums = albumsByCategory.get(category);
                    // A category listed twice by one album takes the album once.
                    if (!categoryAlbums.contains(album)) {
                        categoryAlbums.add(album);
                    }
                }
            }
        }

        // Entries are removed through the iterator while iterating. For example, "others" goes
        // when every album has a category.
        Iterator<List<PhotoAlbum>> lists = albumsByCategory.values().iterator();
        while (lists.hasNext()) {
            if (lists.next().isEmpty()) {
                lists.remove();
            }
        }
        return albumsByCategory;
    }
}
