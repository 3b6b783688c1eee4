package sg.vallavio.laylio2.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SplashVideoAdsActivity;
import sg.vallavio.laylio2.stations.StationsListActivity;
import sg.vallavio.utils.SelectedItemHelper;
import stubs.backend.BackendServer;

/**
 * A splash launch, skipped: the splash ad comes next, and then the screen that the stations and the
 * last playing station lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private Path data;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        data = SampleData.copy();
        backend = BackendServer.start(data, 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Keeps the first count stations of the sample data, syncs, and returns where a skipped splash launch leads. */
    private Intent skipWith(int count, String playingStationId) throws Exception {
        // The file is rewritten before the sync, so the backend serves only the kept stations;
        // writing after the sync would leave the full list in place.
        Path stations = data.resolve("radioactive/laylio-org/laylio2/stations.json");
        JSONArray all = new JSONObject(Files.readString(stations)).getJSONArray("laylio2");
        JSONArray kept = new JSONArray();
        // The count must not exceed the stations in the sample data, as JSONArray.get throws for
        // an index past the end; a count of 0 writes an empty list.
        for (int i = 0; i < count; i++) {
            kept.put(all.get(i));
        }
        Files.writeString(stations, new JSONObject().put("laylio2", kept).toString());
        SampleData.sync(backend);
        // A null id leaves the playing station unrecorded, so the route depends only on the
        // station count.
        if (playingStationId != null) {
            new SelectedItemHelper(RuntimeEnvironment.getApplication(), "laylio2",
                    RuntimeEnvironment.getApplication().getString(R.string.contentprovider_authority)).setPlayingStationId(playingStationId);
        }

        Laylio2LoginScreen screen = Robolectric.buildActivity(Laylio2LoginScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        screen.findViewById(R.id.skip_login_btn).performClick();
        // The activity is started asynchronously, so the test waits; peeking does not take the
        // intent, so the next line still gets it.
        SampleData.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashVideoAdsActivity.class.getName(), splash.getComponent().getClassName());
        // The route chosen after the splash ad travels as an extra of the splash intent, so it is
        // read from there, not from the screen.
        Intent next = splash.getParcelableExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT);
        assertNotNull(next);
        return next;
    }

    @Test
    public void severalStationsWithoutALastStationLeadToThePicker() throws Exception {
        assertEquals(StationsListActivity.class.getName(), skipWith(2, null).getComponent().getClassName());
    }

    @Test
    public void theLastPlayingStationLeadsToTheMainScreen() throws Exception {
        Intent next = skipWith(2, "laylio-gold");
        assertEquals(Laylio2MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLastStationThatIsGoneLeadsToThePicker() throws Exception {
        assertEquals(StationsListActivity.class.getName(), skipWith(2, "gone-fm").getComponent().getClassName());
    }

    @Test
    public void oneStationIsPlayedAndSkipsThePicker() throws Exception {
        Intent next = skipWith(1, null);
        assertEquals(Laylio2MainActivity.class.getName(), next.getComponent().getClassName());
        // The single station is played at once: the main screen must ask for the mini player, and
        // a missing extra defaults to false and fails.
        assertEquals(true, next.getBooleanExtra("display_mini_player", false));
    }

    @Test
    public void noStationsLeadToTheMainScreen() throws Exception {
        assertEquals(Laylio2MainActivity.class.getName(), skipWith(0, null).getComponent().getClassName());
    }

    @Test
    public void aLocationDeclinedOnceIsAskedForAgainWithItsExplanation() {
        ActivityController<Laylio2LoginScreen> login = Robolectric.buildActivity(Laylio2LoginScreen.class, new Intent(Intent.ACTION_MAIN));
        // The rationale flag is set before setup, so it holds when the screen asks for location as
        // it opens, and the explanation toast is expected.
        shadowOf(login.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        login.setup();
        assertEquals(login.get().getString(R.string.location_request_explanation), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(login.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void offlineTheLoginOffersItsPromptAndLeavesOutTheSplashAd() throws Exception {
        SampleData.sync(backend);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection while the screen starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Laylio2LoginScreen screen = Robolectric.buildActivity(Laylio2LoginScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(screen.getString(R.string.network_connection_alert_title), shadowOf(prompt).getTitle().toString());

        // The prompt is dismissed before skip, and the first activity started is then the station
        // list itself, not the splash ad.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.skip_login_btn).performClick();
        SampleData.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(StationsListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
