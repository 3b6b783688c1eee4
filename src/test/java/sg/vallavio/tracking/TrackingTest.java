/*
 * Tests tracking in both directions: RATrackingServiceClient turns each track call into an intent,
 * and TrackingIntentHandler turns such intents back into calls on a tracker. Several tests hand
 * the handler to the client in place of a real sender, so each intent is decoded at once into a
 * RecordingTracker, whose ordered call log is checked. One test instead lets the tracker factory's
 * client start TrackingService and searches the Facebook SDK's debug log for the app event. setUp
 * points the client at TrackingService before each test, since that setting is static.
 */
package sg.vallavio.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.ProcessStart;
import sg.vallavio.RadioactiveLogger;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.tracking.TrackingService;

/** Tracking events: sent by the screens' tracker as intents, turned back into tracker calls by the service. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingTracker tracker = new RecordingTracker();
    /**
     * Wraps the recording tracker, so every decoded intent ends as an entry in tracker.calls.
     */
    private final TrackingIntentHandler handler = new TrackingIntentHandler(tracker);

    /** The tracker behind the handler: records the calls of the events used here, and any other. */
    private static final class RecordingTracker extends RATrackingServiceClient {
        final List<String> calls = new ArrayList<>();
        /**
         * When set, each call is still recorded first and then throws it, so a test sees both the
         * attempted call and how the error was handled.
         */
        RuntimeException failure;

        RecordingTracker() {
            super(RuntimeEnvironment.getApplication(), intent -> { });
        }

        private void record(String call) {
            calls.add(call);
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        public void trackStationSelected(String stationId, String stationName) {
            record("stationSelected " + stationId + " " + stationName);
        }

        @Override
        public void trackIndexOfPhotoView(String collectionName, String photoName, int number) {
            record("indexOfPhotoView " + collectionName + " " + photoName + " " + number);
        }

        @Override
        public void trackSetStartAlarm(String timeSlot) {
            record("setStartAlarm " + timeSlot);
        }

        @Override
        public void trackPlayerViewSubMenuSelection(String menuItemName) {
            record("playerViewSubMenuSelection " + menuItemName);
        }

        @Override
        public void trackAlarmSetStop() {
            record("alarmSetStop");
        }

        @Override
        public void trackStreamStartByAlarm() {
            record("streamStartByAlarm");
        }

        @Override
        public void trackStreamPlayerView() {
            record("streamPlayerView");
        }

        @Override
        public void trackPlayerViewSubMenu() {
            record("playerViewSubMenu");
        }

        @Override
        public RadioactiveLogger getRadioactiveLogger() {
            // Errors go into the same list as calls, prefixed "logged ", so their order relative
            // to calls can be asserted.
            return error -> calls.add("logged " + error.getMessage());
        }
    }

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        RATrackingServiceClient.setServiceClass(TrackingService.class);
    }

    @Test
    public void aScreensEventReachesFacebookThroughTheTrackingService() {
        // Debug mode makes the SDK log each app event it creates; the assertion below searches
        // those logs.
        FacebookSdk.setIsDebugEnabled(true);
        new TrackerFactory().getTracker(context).trackStationSelected("laylio-fm", "Laylio FM");

        // Only the start request is captured; the IntentService is then built by hand and made to
        // handle that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(TrackingService.class, intent).create().handleIntent();
        // One log line must hold the created event, its name "Station Selected" and the station id
        // together.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Created app event")
                && log.msg.contains("\"_eventName\":\"Station Selected\"") && log.msg.contains("\"Station Id\":\"laylio-fm\"")));
    }

    @Test
    public void eventsCrossTheIntentsWithTheirParameters() {
        // With the handler as sender, each track call below becomes an intent and reaches the
        // tracker before the next call.
        RATrackingServiceClient client = new RATrackingServiceClient(context, handler);
        client.trackStationSelected("laylio-fm", "Laylio FM");
        client.trackIndexOfPhotoView("Concerts", "Stage", 3);
        client.trackSetStartAlarm("07:30");
        client.trackPlayerViewSubMenuSelection("Share");
        client.trackStreamStartByAlarm();
        client.trackAlarmSetStop();
        // another sender names it as its start is named
        handler.handleIntent(new Intent("track.action.ALARM_SET_STOP"));
        // The last two entries come from trackAlarmSetStop on the client and from the hand-built
        // intent; both must map to the same tracker call.
        assertEquals(List.of("stationSelected laylio-fm Laylio FM", "indexOfPhotoView Concerts Stage 3", "setStartAlarm 07:30",
                "playerViewSubMenuSelection Share", "streamStartByAlarm", "alarmSetStop", "alarmSetStop"), tracker.calls);
    }

    @Test
    public void thePlayerViewEventsReachTheTracker() {
        RATrackingServiceClient client = new RATrackingServiceClient(context, handler);
        client.trackStreamPlayerView();
        client.trackPlayerViewSubMenu();
        assertEquals(List.of("streamPlayerView", "playerViewSubMenu"), tracker.calls);
    }

    @Test
    public void intentsWithoutActionKnownActionOrTheirExtrasAreIgnored() {
        // Null, an intent with no action, an unknown action with an extra, and a known action
        // missing its extras; none may reach the tracker.
        handler.handleIntent(null);
        handler.handleIntent(new Intent(context, TrackingService.class));
        handler.handleIntent(new Intent("track.action.NOT_AN_EVENT").putExtra("track.param.ID", "laylio-fm"));
        handler.handleIntent(new Intent("track.action.SELECT_STATION"));
        assertEquals(List.of(), tracker.calls);
    }

    @Test
    public void aTrackerErrorIsLoggedNotThrown() {
        tracker.failure = new IllegalStateException("tracker down");
        new RATrackingServiceClient(context, handler).trackStationSelected("laylio-fm", "Laylio FM");
        // The exception must be caught and passed to the logger with its message, after the call
        // was recorded, rather than thrown out of trackStationSelected.
        assertEquals(List.of("stationSelected laylio-fm Laylio FM", "logged tracker down"), tracker.calls);
    }
}
