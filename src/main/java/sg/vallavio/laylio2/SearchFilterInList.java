package sg.vallavio.laylio2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.functions.Func2;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.videos.VideoPlaylist;

/**
 * Narrows a content list to the items whose title or description contains the search text,
 * ignoring case. An empty (or null) search text keeps every item. The result is always a new
 * list, so the caller may change it.
 */
public class SearchFilterInList<T> implements Func2<String, List<T>, List<T>> {

    @Override
    public List<T> call(String searchText, List<T> items) {
        // Items must not be null. The result list is new even when every item matches.
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (matches(item, searchText)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Whether the item's title or description contains the search text, ignoring case. */
    private static boolean matches(Object item, String searchText) {
        // A search text of only spaces counts as empty, so every item matches. This check runs
        // once for each item.
        if (searchText == null || searchText.trim().isEmpty()) {
            return true;
        }
        // Locale.ROOT keeps the lowering independent of the device language, e.g. no dotless i
        // under a Turkish locale. Surrounding spaces are dropped, so " cats " matches "cats".
        String wanted = searchText.trim().toLowerCase(Locale.ROOT);
        for (String text : searchableTexts(item)) {
            // A null title or description is skipped, never matched.
            if (text != null && text.toLowerCase(Locale.ROOT).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** The texts searched in, for the sections of R.array.search_whitelist. */
    private static String[] searchableTexts(Object item) {
        if (item instanceof Feed) {
            return new String[]{((Feed) item).getTitle(), ((Feed) item).getDescription()};
        }
        if (item instanceof PhotoAlbum) {
            return new String[]{((PhotoAlbum) item).getTitle(), ((PhotoAlbum) item).getDescription()};
        }
        if (item instanceof VideoPlaylist) {
            // Only a playlist's title is searched.
            return new String[]{((VideoPlaylist) item).getTitle()};
        }
        // Any other type is searched in its toString text; a null item becomes the text "null".
        return new String[]{String.valueOf(item)};
    }
}
