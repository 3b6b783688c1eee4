package sg.vallavio.laylio2.contentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.categories;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.list;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.mainScreen;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.nextScreen;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.open;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.row;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.selection;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.shows;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.syncEdited;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.tap;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.text;
import static sg.vallavio.laylio2.contentFragments.ContentScreens.texts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.laylio2.ExoVideoPlayerActivity;
import sg.vallavio.laylio2.FeedDetailsActivity;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.PartnerContactDetailActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.VideoDetailActivity;
import sg.vallavio.laylio2.VideoPlaylistDetailActivity;
import sg.vallavio.laylio2.contentFragments.photos.PhotoAlbumDetailActivity;
import sg.vallavio.laylio2.contentFragments.playlists.PlaylistDetailActivity;
import sg.vallavio.laylio2.downloadManagement.PodcastDownloadManager;
import sg.vallavio.laylio2.webview.WebViewActivity;
import stubs.backend.BackendServer;

/** Content II: videos, audio playlists, partner contacts, contact us and the home cards, and the rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoreContentSectionsTest {
    /** What the media player was given to play. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
    }

    @Test
    public void aPlaylistsVideosPlayOnYouTubeOrElseInTheVideoPlayer() throws Exception {
        // the YouTube app, which the YouTube player needs
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youtube, launcher);

        RecyclerView categories = list(mainScreen("laylio-fm", "Videos"), R.id.content_item_list, 4);
        assertEquals(List.of("Music", "Shows"), categories(categories));
        tap(categories, "Highlights");
        VideoPlaylistDetailActivity playlist = open(nextScreen());
        RecyclerView videos = list(playlist, R.id.video_list, 3);
        assertEquals(List.of("Studio tour", "The week in review"), texts(videos, R.id.title_lbl));

        tap(videos, "Studio tour");
        VideoDetailActivity youTube = open(nextScreen());
        TextView player = (TextView) ((YouTubePlayerView) youTube.findViewById(R.id.youtube_player_view)).getChildAt(0);
        SampleData.await(() -> player.getText().toString().startsWith("YouTube M7lc1UVf-VE\nPlaying"));

        tap(videos, "The week in review");
        VideoDetailActivity other = open(nextScreen());
        assertTrue(other.isFinishing());
        ExoVideoPlayerActivity videoPlayer = open(nextScreen());
        ShadowVideoView video = shadowOf((VideoView) videoPlayer.findViewById(R.id.video_player_view));
        assertTrue(video.getVideoURIString().endsWith("/videos/week-in-review.mp4"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aVideoPlaylistWithoutVideosShowsItsCover() throws Exception {
        // Highlights without videos
        syncEdited("video_playlists.json", json -> json.replaceFirst("(?s)\"videos\": \\[.*?\\]", "\"videos\": []"));
        tap(list(mainScreen("laylio-fm", "Videos"), R.id.content_item_list, 4), "Highlights");
        VideoPlaylistDetailActivity playlist = open(nextScreen());
        SampleData.await(() -> playlist.findViewById(R.id.detail_app_bar_img).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPlaylistsEntriesShowTheirStateAndPlay() throws Exception {
        tap(list(mainScreen("laylio-gold", "Playlists"), R.id.home_content_list, 2), "Morning mix");
        PlaylistDetailActivity playlist = open(nextScreen());
        RecyclerView entries = list(playlist, R.id.playlist_detail_list, 3);
        assertEquals(List.of("Sunrise", "Coffee time"), texts(entries, R.id.playlist_item_title_lbl));
        assertEquals(List.of("3:35", "3:09"), texts(entries, R.id.playlist_item_duration_lbl));
        assertTrue(shows(row(entries, "Sunrise"), R.id.playlist_item_download_btn));
        // no file to download
        assertFalse(shows(row(entries, "Coffee time"), R.id.playlist_item_download_btn));

        tap(entries, "Sunrise");
        SampleData.await(() -> shows(row(list(playlist, R.id.playlist_detail_list, 3), "Sunrise"), R.id.playlist_item_equalizer));
        tap(entries, "Sunrise");
        SampleData.await(() -> !shows(row(list(playlist, R.id.playlist_detail_list, 3), "Sunrise"), R.id.playlist_item_equalizer));
    }

    @Test
    public void anEntryDownloadsThenPlaysFromTheDevice() throws Exception {
        BackendServer backend = BackendServer.start(Paths.get("stubs/backend"), 0);
        try {
            SampleData.sync(backend);
            tap(list(mainScreen("laylio-gold", "Playlists"), R.id.home_content_list, 2), "Gold classics");
            PlaylistDetailActivity playlist = open(nextScreen());
            row(list(playlist, R.id.playlist_detail_list, 3), "Evergreen").findViewById(R.id.playlist_item_download_btn).performClick();
            View evergreen = row(list(playlist, R.id.playlist_detail_list, 3), "Evergreen");
            assertTrue(shows(evergreen, R.id.playlist_item_download_in_progress_img));
            assertFalse(shows(evergreen, R.id.playlist_item_download_btn));
            SampleData.await(() -> shows(row(list(playlist, R.id.playlist_detail_list, 3), "Evergreen"), R.id.playlist_item_download_done_img));

            tap(list(playlist, R.id.playlist_detail_list, 3), "Evergreen");
            String file = PodcastDownloadManager.getInstance(playlist).getDownloadedFile(backend.getOrigin() + "/audio/evergreen.wav").getAbsolutePath();
            assertEquals(DataSource.toDataSource(file), played.get(played.size() - 1));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aPartnerOpensWithTheButtonsOfItsContactDetails() throws Exception {
        RecyclerView partners = list(mainScreen("laylio-fm", "Partners"), R.id.content_item_list, 2);
        assertEquals(List.of("Corner Cafe", "City Gym"), texts(partners, R.id.title_lbl));
        tap(partners, "City Gym");
        PartnerContactDetailActivity gym = open(nextScreen());
        SampleData.await(() -> text(gym.findViewById(R.id.contact_us_product_station_name), "City Gym") != null);
        assertFalse(shows(gym.getWindow().getDecorView(), R.id.contact_us_product_station_logo));
        // it has no message number
        assertFalse(shows(gym.getWindow().getDecorView(), R.id.contact_message_btn));

        gym.findViewById(R.id.contact_phone_btn).performClick();
        assertIntent(Intent.ACTION_DIAL, "tel:+60 3 8765 4321", nextScreen());
        gym.findViewById(R.id.contact_email_btn).performClick();
        assertIntent(Intent.ACTION_SENDTO, "mailto:desk@gym.example", nextScreen());
        gym.findViewById(R.id.contact_website_btn).performClick();
        assertTrue(nextScreen().getStringExtra("selected_item").endsWith("/pages/gym.html"));
    }

    @Test
    public void aStationWithOnePartnerShowsItInDetail() {
        Laylio2MainActivity main = mainScreen("laylio-gold", "Partners");
        SampleData.await(() -> main.findViewById(R.id.contact_us_product_station_name) != null
                && text(main.findViewById(R.id.contact_us_product_station_name), "Corner Cafe Sdn Bhd") != null);
        assertTrue(shows(main.getWindow().getDecorView(), R.id.contact_us_product_station_logo));
        assertTrue(shows(main.getWindow().getDecorView(), R.id.contact_message_btn));
    }

    @Test
    public void contactUsOpensTheStationsEmailPhoneMessageWebsiteAndFacebook() {
        Laylio2MainActivity main = mainScreen("laylio-fm", "Contact us");
        SampleData.await(() -> text(main.findViewById(R.id.contact_us_product_station_name), "Laylio FM") != null);
        assertEquals("1 Radio Square, Studio A", ((TextView) main.findViewById(R.id.contact_address_label)).getText().toString());

        main.findViewById(R.id.contact_email_btn).performClick();
        assertIntent(Intent.ACTION_SENDTO, "mailto:studio@laylio-fm.example", nextScreen());
        main.findViewById(R.id.contact_phone_btn).performClick();
        assertIntent(Intent.ACTION_DIAL, "tel:+60 3 2000 1001", nextScreen());
        main.findViewById(R.id.contact_message_btn).performClick();
        assertIntent(Intent.ACTION_VIEW, "https://wa.me/60122001001", nextScreen());
        main.findViewById(R.id.contact_website_btn).performClick();
        assertTrue(nextScreen().getStringExtra("selected_item").endsWith("/pages/laylio-fm.html"));
        // no Facebook app: the page in the app
        main.findViewById(R.id.facebook_page_btn).performClick();
        Intent facebook = nextScreen();
        assertEquals(WebViewActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals("https://www.facebook.com/laylio.fm.example", facebook.getStringExtra("selected_item"));
    }

    @Test
    public void aStationWithoutContactDetailsShowsTheProducts() {
        Laylio2MainActivity main = mainScreen("laylio-gold", "Contact us");
        SampleData.await(() -> text(main.findViewById(R.id.contact_us_product_station_name), "Laylio Gold") != null);
        assertEquals("1 Radio Square, Kuala Lumpur", ((TextView) main.findViewById(R.id.contact_address_label)).getText().toString());
        // no messaging link: a text message
        main.findViewById(R.id.contact_message_btn).performClick();
        assertIntent(Intent.ACTION_SENDTO, "smsto:+60 12 200 1000", nextScreen());
    }

    @Test
    public void contactButtonsShowOnlyForTheDetailsThatThereAre() throws Exception {
        // Laylio FM's contact details without address, phone and messages
        syncEdited("stations.json", json -> json.replaceAll("(?s)\\{\"address\".*?\"email\"", "{\"email\""));
        Laylio2MainActivity main = mainScreen("laylio-fm", "Contact us");
        View page = main.getWindow().getDecorView();
        SampleData.await(() -> text(main.findViewById(R.id.contact_us_product_station_name), "Laylio FM") != null);
        assertEquals(List.of(true, true, false, false, false),
                List.of(shows(page, R.id.contact_email_btn), shows(page, R.id.contact_website_btn),
                        shows(page, R.id.contact_phone_btn), shows(page, R.id.contact_message_btn), shows(page, R.id.contact_address_label)));
    }

    @Test
    public void aStationWithoutAnyContactDetailsHidesTheButtonsOfTheOneBefore() throws Exception {
        // neither Laylio Gold nor the product has contact details
        syncEdited("product.json", json -> json.replace("\"contact\"", "\"formerContact\""));
        Laylio2MainActivity main = mainScreen("laylio-fm", "Contact us");
        SampleData.await(() -> text(main.findViewById(R.id.contact_us_product_station_name), "Laylio FM") != null);
        selection().setPlayingAndSelectedStationId("laylio-gold");
        SampleData.await(() -> text(main.findViewById(R.id.contact_us_product_station_name), "Laylio Gold") != null);
        View page = main.getWindow().getDecorView();
        assertEquals(List.of(false, false, false, false, false),
                List.of(shows(page, R.id.contact_email_btn), shows(page, R.id.contact_website_btn),
                        shows(page, R.id.contact_phone_btn), shows(page, R.id.contact_message_btn), shows(page, R.id.contact_address_label)));
    }

    @Test
    public void aHomeCardOpensItsItemsDetail() throws Exception {
        tap(list(mainScreen("laylio-fm", "Home"), R.id.home_content_list, 5), "Top news");
        FeedDetailsActivity feed = open(nextScreen());
        assertEquals(List.of("Top news", "City opens a new park", "Rain expected on Friday"),
                texts(list(feed, R.id.detail_item_list, 3), R.id.feed_item_title_lbl));
    }

    @Test
    public void theFirstHomeCardIsPrimeAndEachCardOpensTheDetailOfItsType() {
        RecyclerView cards = list(mainScreen("laylio-fm", "Home"), R.id.home_content_list, 11);
        // the first card's square image in the square frame
        View prime = row(cards, "Laylio FM buzz");
        assertEquals(List.of(false, true, false), List.of(shows(prime, R.id.landscape_image_card_view),
                shows(prime, R.id.square_img_layout), shows(prime, R.id.portrait_image_card_view)));
        assertEquals(1, texts(cards, R.id.title_lbl).size());

        List<String> opened = new ArrayList<>();
        for (String title : List.of("Laylio FM buzz", "Summer concert", "Highlights", "Morning mix", "City Gym")) {
            tap(cards, title);
            opened.add(nextScreen().getComponent().getClassName());
        }
        assertEquals(List.of(FeedDetailsActivity.class.getName(), PhotoAlbumDetailActivity.class.getName(),
                VideoPlaylistDetailActivity.class.getName(), PlaylistDetailActivity.class.getName(),
                PartnerContactDetailActivity.class.getName()), opened);
    }

    private static void assertIntent(String action, String data, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart());
    }
}
