/*
 * Plain JUnit tests, without Robolectric, of two rules. The first is how feeds, photo albums and
 * video playlists are grouped into categories, and the second is which links give a YouTube video
 * id. Gson parses the same three items into each model type, and every grouping is reduced to ids
 * before it is compared.
 */
package sg.vallavio.laylio2.contentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import sg.vallavio.config.news.Feed;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio2.contentFragments.feeds.FeedsMultiplexerFragment;
import sg.vallavio.laylio2.utils.CategoryHelper;
import sg.vallavio.utils.YoutubeIdExtractor;

/** The rules that the content sections choose by: categories and YouTube links. */
public class ContentRulesTest {
    /**
     * Item a has one category, b has none, and c has two with Talk before Music. The expected
     * order therefore tests first-seen order across items, not within one item.
     */
    private static final String ITEMS = "[{\"id\": \"a\", \"categories\": [\"Music\"]}, {\"id\": \"b\"},"
            + " {\"id\": \"c\", \"categories\": [\"Talk\", \"Music\"]}]";

    @Test
    public void itemsGoUnderEachOfTheirCategoriesInFirstSeenOrderThoseWithoutUnderOthersLast() {
        // Map.equals ignores order, so the key order is checked separately against this list.
        Map<String, List<String>> expected = Map.of("Music", List.of("a", "c"), "Talk", List.of("c"), "others", List.of("b"));
        List<String> order = List.of("Music", "Talk", "others");

        // Feeds and videos go through the fragments' categorizeItems, albums through
        // CategoryHelper; all three must give the same grouping.
        Map<String, List<String>> feeds = ids(new FeedsMultiplexerFragment().categorizeItems(items(Feed[].class)), Feed::getId);
        Map<String, List<String>> albums = ids(CategoryHelper.categorizeAlbums(items(PhotoAlbum[].class)), PhotoAlbum::getId);
        Map<String, List<String>> videos = ids(new VideosMultiplexerFragment().categorizeItems(items(VideoPlaylist[].class)), VideoPlaylist::getId);
        for (Map<String, List<String>> categorized : List.of(feeds, albums, videos)) {
            assertEquals(expected, categorized);
            assertEquals(order, new ArrayList<>(categorized.keySet()));
        }
        // items of one category make one group, which a section lists rather than categorizes
        assertEquals(List.of("Music"), new ArrayList<>(new FeedsMultiplexerFragment().categorizeItems(items(Feed[].class).subList(0, 1)).keySet()));
    }

    @Test
    public void aYouTubeLinkGivesItsVideoIdAndAnyOtherLinkNone() {
        YoutubeIdExtractor extractor = new YoutubeIdExtractor();
        for (String link : List.of("https://www.youtube.com/watch?v=M7lc1UVf-VE", "https://youtu.be/M7lc1UVf-VE?t=42",
                "https://m.youtube.com/watch?feature=share&v=M7lc1UVf-VE", "https://www.youtube.com/embed/M7lc1UVf-VE",
                "youtube.com/shorts/M7lc1UVf-VE")) {
            // Watch links with v anywhere in the query, a short link with a time, embed and shorts
            // paths, and a link without a scheme all give the same id. The link itself is the
            // failure message.
            assertEquals(link, "M7lc1UVf-VE", extractor.extractYoutubeId(link).get());
        }
        // A video file address, a channel path, a look-alike host and null must each come back
        // unsuccessful instead of throwing.
        for (String link : new String[]{"http://127.0.0.1:8765/videos/week-in-review.mp4", "https://www.youtube.com/channel/M7lc1UVf-VE",
                "https://notyoutube.com/watch?v=M7lc1UVf-VE", null}) {
            assertFalse(link, extractor.extractYoutubeId(link).isSuccessful());
        }
    }

    private static <T> List<T> items(Class<T[]> type) {
        // The parsed array is wrapped in a modifiable ArrayList.
        return new ArrayList<>(List.of(new Gson().fromJson(ITEMS, type)));
    }

    private static <T> Map<String, List<String>> ids(Map<String, List<T>> categorized, Function<T, String> id) {
        // LinkedHashMap keeps the categories in the order the grouping yielded them, which the key
        // order assertion relies on.
        Map<String, List<String>> ids = new LinkedHashMap<>();
        categorized.forEach((category, items) -> ids.put(category, items.stream().map(id).toList()));
        return ids;
    }
}
