package sg.vallavio.laylio2.contentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.categories;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.layOut;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.list;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.mainScreen;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.nextScreen;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.open;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.row;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.selection;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.showTab;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.shows;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.syncEdited;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.tap;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.tapMore;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.text;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.texts;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.laylio2.FeedDetailsActivity;
import sg.vallavio.laylio2.FeedsActivity;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.photos.PhotoAlbumDetailActivity;
import sg.vallavio.laylio2.contentFragments.photos.PhotoAlbumSwipeActivity;
import sg.vallavio.laylio2.contentFragments.photos.PhotoAlbumsActivity;
import sg.vallavio.laylio2.webview.WebViewActivity;

/** Content I: the feeds and photo albums sections, and the rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentSectionsTest {

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
    }

    @Test
    public void aFeedOpensFromItsCategoryAndItsItemsOpenAndShare() throws Exception {
        Laylio2MainActivity main = mainScreen("laylio-fm", "News");
        // categories() counts header rows only, so the three names below are the headers among the
        // six rows.
        RecyclerView categories = list(main, R.id.content_item_list, 6);
        assertEquals(List.of("Entertainment", "News", "Traffic"), categories(categories));

        tapMore(categories, "News");
        FeedsActivity feeds = open(nextScreen());
        RecyclerView feedList = list(feeds, R.id.content_item_list, 2);
        assertEquals("News", feeds.getTitle().toString());
        assertEquals(List.of("Top news", "Traffic"), texts(feedList, R.id.title_lbl));

        tap(feedList, "Traffic");
        FeedDetailsActivity detail = open(nextScreen());
        RecyclerView items = list(detail, R.id.detail_item_list, 3);
        // The first row of the detail repeats the feed's title, followed by its items.
        assertEquals(List.of("Traffic", "Main road closed", "Bridge reopened"), texts(items, R.id.feed_item_title_lbl));

        tap(items, "Main road closed");
        WebViewActivity page = open(nextScreen());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/pages/traffic-works.html"));

        // Sharing from the detail's menu shares the feed's page, not the page of the item opened
        // above.
        shadowOf(detail).clickMenuItem(R.id.share_content_item);
        // What starts is a chooser that wraps the share intent under EXTRA_INTENT.
        Intent share = nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pages/traffic.html"));
    }

    @Test
    public void anAlbumOpensFromItsCategoryAndItsPhotosSwipeAndShare() throws Exception {
        Laylio2MainActivity main = mainScreen("laylio-fm", "Photos");
        RecyclerView categories = list(main, R.id.content_item_list, 4);
        assertEquals(List.of("Events", "Behind the scenes"), categories(categories));

        tapMore(categories, "Events");
        PhotoAlbumsActivity albums = open(nextScreen());
        RecyclerView albumList = list(albums, R.id.content_item_list, 2);
        assertEquals(List.of("Laylio FM roadshow", "Summer concert"), texts(albumList, R.id.title_lbl));

        tap(albumList, "Summer concert");
        PhotoAlbumDetailActivity album = open(nextScreen());
        // the product's album, opened from the station's list, shows its cover
        SampleData.await(() -> album.findViewById(R.id.detail_app_bar_img).getVisibility() == View.VISIBLE);
        // The photo at position 1 is tapped, and the viewer must open on that same page.
        tap(list(album, R.id.photos_gridview, 2), 1);
        PhotoAlbumSwipeActivity viewer = open(nextScreen());
        ViewPager pager = viewer.findViewById(R.id.photos_view_pager);
        // The pager has no window, so every poll lays it out until the page with Encore exists.
        SampleData.await(() -> {
            layOut(pager);
            return text(pager, "Encore") != null;
        });
        assertEquals(1, pager.getCurrentItem());

        View page = text(pager, "Encore");
        // The loop climbs to the page that is the pager's direct child, so the album title is read
        // from that page alone.
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        assertEquals("Summer concert", ((TextView) page.findViewById(R.id.photo_detail_view_pager_item_album_title_lbl)).getText().toString());
        page.findViewById(R.id.share_btn).performClick();
        Intent share = nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/images/photo-2.png"));
    }

    @Test
    public void feedsWithoutTheirOwnImageOrItemsAreListedInTheirCategories() throws Exception {
        // Top news (of two in News) and Laylio FM buzz (alone in Entertainment) without their own image and items
        syncEdited("feeds.json", json -> json.replaceAll("(?s)\"image\": \"[^\"]*/feed-(news|fm)\\.png\",(\\s*\"link\": \"[^\"]*\",\\s*\"items\": )\\[.*?\\]", "$2[]"));
        // Both feeds keep their categories, so the same three headers are shown.
        assertEquals(List.of("Entertainment", "News", "Traffic"), categories(list(mainScreen("laylio-fm", "News"), R.id.content_item_list, 6)));
    }

    @Test
    public void aTapOnAFeedRowThatAnUpdateHasJustRemovedOpensNothing() throws Exception {
        tap(list(mainScreen("laylio-fm", "Home"), R.id.home_content_list, 5), "Top news");
        // The row is taken before the update, so the test keeps hold of a view that is about to go
        // stale.
        View rain = row(list(open(nextScreen()), R.id.detail_item_list, 3), "Rain expected on Friday");
        // the item gone in an update that comes between the tap and its click
        syncEdited("feeds.json", json -> json.replaceFirst("(?s),\\s*\\{\"title\": \"Rain expected on Friday\".*?\\}", ""));
        // Once the list has dropped the row, a tap on the detached view must start nothing.
        SampleData.await(() -> rain.getParent() == null);
        tap(rain, "Rain expected on Friday");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anAlbumWithoutPhotosShowsItsCover() throws Exception {
        // Summer concert without photos
        syncEdited("photo_albums.json", json -> json.replaceFirst("(?s)\"photos\": \\[.*?\\]", "\"photos\": []"));
        tap(list(mainScreen("laylio-fm", "Photos"), R.id.content_item_list, 4), "Summer concert");
        PhotoAlbumDetailActivity album = open(nextScreen());
        SampleData.await(() -> album.findViewById(R.id.detail_app_bar_img).getVisibility() == View.VISIBLE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPhotoDescriptionOpensAndClosesAndTheSwipedPhotoStaysOnAReturn() throws Exception {
        // the Opening act's description runs over three lines
        syncEdited("photo_albums.json", json -> json.replace("The crowd arrives", "The crowd arrives early. ".repeat(100)));
        tap(list(mainScreen("laylio-fm", "Photos"), R.id.content_item_list, 4), "Summer concert");
        tap(list(open(nextScreen()), R.id.photos_gridview, 2), 1);
        // The controller is kept so the test can drive the viewer through leaving and returning.
        ActivityController<PhotoAlbumSwipeActivity> viewer = Robolectric.buildActivity(PhotoAlbumSwipeActivity.class, nextScreen()).setup();
        ViewPager pager = viewer.get().findViewById(R.id.photos_view_pager);
        SampleData.await(() -> {
            layOut(pager);
            return text(pager, "Encore") != null;
        });
        // The viewer opened on page 1, so moving to page 0 first means that returning must restore
        // the swiped page, not the opening one.
        pager.setCurrentItem(0);
        // A one-element array lets the anonymous observer record the reload.
        boolean[] reloaded = {false};
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // away and back
        viewer.pause().stop().restart().start().resume();
        // The adapter reloads on return, and the page must still be 0 after that reload.
        SampleData.await(() -> reloaded[0]);
        assertEquals(0, pager.getCurrentItem());

        // Each click changes how the description lays out, so the pager is laid out again before
        // every visibility check.
        layOut(pager);
        View page = row(pager, "Opening act");
        assertTrue(shows(page, R.id.photo_detail_view_pager_item_desc_more_lbl));
        page.findViewById(R.id.photo_detail_view_pager_item_desc_more_lbl).performClick();
        layOut(pager);
        assertTrue(shows(page, R.id.photo_detail_view_pager_item_desc_less_lbl));
        page.findViewById(R.id.photo_detail_view_pager_item_desc_less_lbl).performClick();
        layOut(pager);
        assertTrue(shows(page, R.id.photo_detail_view_pager_item_desc_more_lbl));
    }

    @Test
    public void theSearchNarrowsTheWhitelistedSectionsOnly() {
        Laylio2MainActivity main = mainScreen("laylio-fm", "News");
        EditText search = main.findViewById(R.id.main_search_filter);
        // Upper case still matches Traffic, so the filter ignores case.
        search.setText("TRAFFIC");
        // one feed left: its detail
        assertEquals(List.of("Traffic", "Main road closed", "Bridge reopened"), texts(list(main, R.id.detail_item_list, 3), R.id.feed_item_title_lbl));

        search.setText("studio");
        showTab(main, "Photos");
        list(main, R.id.photos_gridview, 2);
        Fragment photos = main.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        // A single matching album is shown as its detail fragment, keyed by the album's id.
        assertEquals("album-studio", photos.getChildFragmentManager().findFragmentById(R.id.fragment_container).getArguments().getString("selected_item"));

        // not whitelisted: the cafe "near the studio" and the gym
        showTab(main, "Partners");
        assertEquals(List.of("Corner Cafe", "City Gym"), texts(list(main, R.id.content_item_list, 2), R.id.title_lbl));
    }

    @Test
    public void aSectionShowsTheProductsContentWithTheSelectedStations() {
        Laylio2MainActivity main = mainScreen("laylio-fm", "News");
        assertEquals(List.of("Entertainment", "News", "Traffic"), categories(list(main, R.id.content_item_list, 6)));

        selection().setPlayingAndSelectedStationId("laylio-gold");
        // A row count of 0 lets each poll re-read the headers. The open screen follows the new
        // selection without being rebuilt.
        SampleData.await(() -> categories(list(main, R.id.content_item_list, 0)).equals(List.of("News", "Traffic")));
    }

    @Test
    public void aFeedWithoutCategoriesIsUnderOthersAfterTheCategories() throws Exception {
        // Laylio FM buzz without categories
        syncEdited("feeds.json", json -> json.replace("\"categories\": [\"Entertainment\"],", ""));
        RecyclerView categories = list(mainScreen("laylio-fm", "News"), R.id.content_item_list, 6);
        assertEquals(List.of("News", "Traffic", "others"), categories(categories));

        tapMore(categories, "others");
        assertEquals(List.of("Laylio FM buzz"), texts(list(open(nextScreen()), R.id.content_item_list, 1), R.id.title_lbl));
    }

    @Test
    public void moreListsTheFeedsOfItsCategoryWrittenInAnyCase() throws Exception {
        // Traffic under "news" only, Laylio FM buzz without categories
        syncEdited("feeds.json", json -> json.replace("\"categories\": [\"Entertainment\"],", "").replace("[\"News\", \"Traffic\"]", "[\"news\"]"));
        RecyclerView categories = list(mainScreen("laylio-fm", "News"), R.id.content_item_list, 6);
        // Headers are grouped case-sensitively, so News and news are separate, yet more on News
        // lists the feeds of both.
        assertEquals(List.of("News", "news", "others"), categories(categories));

        tapMore(categories, "News");
        assertEquals(List.of("Top news", "Traffic"), texts(list(open(nextScreen()), R.id.content_item_list, 2), R.id.title_lbl));
    }
}
