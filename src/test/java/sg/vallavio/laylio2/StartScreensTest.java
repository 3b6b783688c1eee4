/*
 * Tests the screens shown at start: the splash video ad, the station picker, and the main screen
 * with its side menu. setUp creates the content providers, syncs the sample data, and builds a
 * SelectedItemHelper on the app's product and authority, through which tests set or read the
 * selected and playing station. Each test builds an activity and drives it through its views or
 * its video view's shadow. It then checks the next started activity or service on the shadows.
 */
package sg.vallavio.laylio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio2.contentFragments.feeds.FeedsMultiplexerFragment;
import sg.vallavio.laylio2.stations.StationsListActivity;
import sg.vallavio.service.RadioactivePlayerService;
import sg.vallavio.utils.SelectedItemHelper;

/** The screens of the start: splash ad, station picker, main screen and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private SelectedItemHelper selectedItemHelper;

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
        selectedItemHelper = new SelectedItemHelper(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.product_id),
                RuntimeEnvironment.getApplication().getString(R.string.contentprovider_authority));
    }

    private SelectedItem selectedItem() {
        List<SelectedItem> values = new ArrayList<>();
        // first() completes after one value, and the list is read right after subscribe, so this
        // relies on the observable emitting during the subscribe call; otherwise get(0) throws.
        selectedItemHelper.getSelectedItemObservable().first().subscribe(values::add);
        return values.get(0);
    }

    @Test
    public void theSplashAdPlaysThenOpensTheNextScreen() {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), StationsListActivity.class);
        // The splash reads the screen to open afterwards from the NEXT_ACTIVITY_INTENT extra. This
        // test passes the station picker, and the next test passes the main screen.
        ActivityController<SplashVideoAdsActivity> screen = Robolectric.buildActivity(SplashVideoAdsActivity.class,
                new Intent().putExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT, next)).setup();
        SplashVideoAdsActivity splash = screen.get();
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.splash_video_view));
        // The start of playback is awaited on the main looper rather than read at once after
        // setup.
        SampleData.await(() -> video.getCurrentVideoState() == ShadowVideoView.START);

        // left and come back to, it plays on
        screen.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        screen.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Calling the registered completion listener by hand ends playback as far as the activity
        // sees. The splash must then finish and start the intent it was given.
        video.getOnCompletionListener().onCompletion(null);
        SampleData.await(splash::isFinishing);
        assertEquals(StationsListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashAdThatFailsIsSkipped() {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), Laylio2MainActivity.class);
        SplashVideoAdsActivity splash = Robolectric.buildActivity(SplashVideoAdsActivity.class,
                new Intent().putExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT, next)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.splash_video_view));
        SampleData.await(() -> video.getCurrentVideoState() == ShadowVideoView.START);

        // The failure goes through the registered error listener, and the splash must skip to its
        // given next screen just as after completion.
        video.getOnErrorListener().onError(null, 1, -1004);
        SampleData.await(splash::isFinishing);
        assertEquals(Laylio2MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStationPickedPlaysAndOpensTheMainScreen() {
        StationsListActivity picker = Robolectric.buildActivity(StationsListActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.station_recycler_view);
        SampleData.await(() -> {
            // The grid is measured and laid out on every pass because it is attached to no window
            // that lays it out. Rows become children only after a layout run once the synced
            // stations have loaded.
            grid.measure(0, 0);
            grid.layout(0, 0, 480, 800);
            return grid.getChildCount() == 2;
        });
        // The second of the two rows; the asserts below expect the sample data to put Laylio Gold
        // there.
        ViewGroup row = (ViewGroup) grid.getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.station_name_lbl)).getText().toString();
        clickInside(row);

        SampleData.await(picker::isFinishing);
        assertEquals(Laylio2MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Laylio Gold", name);
        assertEquals("laylio-gold", selectedItem().getSelectedStationId());
        assertEquals("laylio-gold", selectedItem().getPlayingStationId());
    }

    /** A tap on the row: the innermost clickable view that holds it. */
    private static void clickInside(ViewGroup row) {
        // Walks down first children and clicks the first group on that chain that is clickable. If
        // none is clickable, it clicks the last group on the chain, the one whose first child is
        // no ViewGroup or which has no children.
        if (row.isClickable() || row.getChildCount() == 0 || !(row.getChildAt(0) instanceof ViewGroup)) {
            row.performClick();
        } else {
            clickInside((ViewGroup) row.getChildAt(0));
        }
    }

    @Test
    public void theMainScreenShowsTheStationsSectionsAndItsSideMenuPlaysAStation() {
        // Selected and playing station are stored before the main screen is built, so it opens on
        // laylio-fm.
        selectedItemHelper.setPlayingAndSelectedStationId("laylio-fm");
        // the listener's profile, which the login screen stores on the first start
        String authority = RuntimeEnvironment.getApplication().getString(R.string.contentprovider_authority);
        // The profile is written straight into the content provider under the product id, so the
        // main screen finds one without the login screen.
        new ContentProviderHelper<>(RuntimeEnvironment.getApplication().getContentResolver(),
                RadioactiveContentProvider.getUserProfileUri(authority), new UserProfileJsonMarshaller())
                .store(RuntimeEnvironment.getApplication().getString(R.string.product_id), new UserProfile("advertising-id"));
        Laylio2MainActivity main = Robolectric.buildActivity(Laylio2MainActivity.class,
                new Intent().putExtra("display_mini_player", true)).setup().get();
        LinearLayout tabs = main.findViewById(R.id.main_section_tabs);
        // The tabs come from the synced product, so the wait is for more than three of them; every
        // child is cast to Button below.
        SampleData.await(() -> tabs.getChildCount() > 3);
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            sections.add(((Button) tabs.getChildAt(i)).getText().toString());
        }
        // The list of labels found is the failure message, so a missing section shows what was
        // there instead.
        assertTrue(sections.toString(), sections.containsAll(List.of("Home", "News", "Photos", "Contact us", "Alarm")));

        tabs.getChildAt(sections.indexOf("News")).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof FeedsMultiplexerFragment);

        main.findViewById(R.id.product_info_container).performClick();
        SampleData.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AppInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView stations = main.findViewById(R.id.station_list);
        // The side menu's station list must reach two rows, the same two stations the picker test
        // lays out.
        SampleData.await(() -> {
            stations.measure(0, 0);
            stations.layout(0, 0, 480, 800);
            return stations.getChildCount() == 2;
        });
        ((ViewGroup) stations.getChildAt(0)).findViewById(R.id.station_playing_img).performClick();
        // the player service starts, among the tracking service's intents
        SampleData.await(() -> {
            // getNextStartedService removes each intent it returns, so successive passes step
            // through the started services. Those without a component and any other class are
            // skipped until the player service shows up.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return service != null && service.getComponent() != null
                    && service.getComponent().getClassName().equals(RadioactivePlayerService.class.getName());
        });
    }
}
