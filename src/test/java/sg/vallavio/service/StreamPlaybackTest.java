/*
 * Runs Robolectric tests of live-stream playback against a local backend server that each test
 * starts on its own. The client's play and stop calls only queue a start of the player service,
 * which the test finds among the started services and drives by hand; the player states it then
 * emits are collected and compared with the expected order. One test reaches the same service path
 * through the alarm switches on the main screen. Other tests use the player directly for ICY
 * metadata, local-file length and HLS ad-break parsing. The state list fills through a
 * subscription that setUp opens and tearDown closes.
 */
package sg.vallavio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.obleno.sdk.AdSdk;
import com.obleno.sdk.SdkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AODMetadataItem;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.bass.BassStreamPlayer2;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.utils.Result;
import stubs.backend.BackendServer;

/** Live streams: played and stopped through the client and the player service, by hand or by alarm. */
@RunWith(RobolectricTestRunner.class)
public class StreamPlaybackTest {
    /**
     * Expected verbatim as the second ICY metadata block of the test stream, so the player must
     * pass the block on unchanged, trailing comma included.
     */
    private static final String AD_BREAK = "StreamTitle='Laylio FM - Ad break';adwData=YWRJZD1mbS1hZC0x,ZHVyYXRpb249MTUwMDA=,";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The client is a process-wide singleton, so its state observable may already hold a state
     * from before the test; setUp skips that first emission.
     */
    private final RadioactiveServiceClient client = RadioactiveServiceClient.getInstance();
    private final List<PlayerState> states = new ArrayList<>();
    private final List<SdkEvent.EventType> sdkEvents = new ArrayList<>();
    // The SDK holds its listener weakly.
    private final SdkEvent.SessionListener sdkListener = event -> sdkEvents.add(event.getType());
    private BackendServer backend;
    private Subscription stateSubscription;

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        // Port 0 is passed, so no port is hard-coded: every stream URL is built from
        // backend.getOrigin().
        backend = BackendServer.start(Paths.get("stubs/backend"), 0);
        // the changes from here on, past the current state
        stateSubscription = client.getPlayerStateObservable().skip(1).subscribe(states::add);
    }

    @After
    public void tearDown() {
        // The singleton client would otherwise keep this test's subscriber, and with it the states
        // list, into the next test.
        stateSubscription.unsubscribe();
        backend.stop();
    }

    /**
     * Parses the station from JSON with only an id, a name, MP3 format and a URL on the local
     * backend, e.g. "/streams/laylio-fm.mp3" becomes backend.getOrigin() +
     * "/streams/laylio-fm.mp3".
     */
    private Station station(String streamPath) {
        return new Gson().fromJson("{\"id\": \"laylio-fm\", \"name\": \"Laylio FM\", \"streamFormat\": \"MP3\","
                + " \"streamUrl\": \"" + backend.getOrigin() + streamPath + "\"}", Station.class);
    }

    /** The player service's next start, past the tracking service's. */
    private Intent startedPlayerService() {
        Intent intent;
        // Drains started services with no component or another class name, such as the tracking
        // service. If the queue runs out, intent is null and assertNotNull fails the test.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(RadioactivePlayerService.class.getName())));
        assertNotNull(intent);
        return intent;
    }

    private PlayerState lastState() {
        // Null while nothing has been recorded, so awaits that compare with a state keep waiting.
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    @Test
    public void aStationPlaysStartsItsAdBreakAndStops() {
        // Set before play, so the ad-break start cannot be missed.
        AdSdk.setSessionListener(sdkListener);
        client.play(station("/streams/laylio-fm.mp3"), null);
        ServiceController<RadioactivePlayerService> service =
                Robolectric.buildService(RadioactivePlayerService.class, startedPlayerService()).create().startCommand(0, 1);
        SampleData.await(() -> states.contains(PlayerState.PLAYING) && sdkEvents.contains(SdkEvent.EventType.AD_BREAK_STARTED));

        client.stop();
        service.withIntent(startedPlayerService()).startCommand(0, 2);
        SampleData.await(() -> lastState() == PlayerState.STOPPED);
        // Requires exactly these three changes in this order; a repeated or extra state fails the
        // test.
        assertEquals(List.of(PlayerState.BUFFERING, PlayerState.PLAYING, PlayerState.STOPPED), states);
    }

    @Test
    public void aStreamThatCannotBeOpenedGoesBackToStopped() {
        client.play(station("/streams/off-air.mp3"), null);
        Robolectric.buildService(RadioactivePlayerService.class, startedPlayerService()).create().startCommand(0, 1);
        // Waits for two changes, then requires them to be BUFFERING then STOPPED, with no PLAYING
        // between.
        SampleData.await(() -> states.size() == 2);
        assertEquals(List.of(PlayerState.BUFFERING, PlayerState.STOPPED), states);
    }

    @Test
    public void theAlarmsSetInTheMainScreenStartAndStopTheStream() {
        SampleData.sync(backend);
        Laylio2MainActivity main = Robolectric.buildActivity(Laylio2MainActivity.class).setup().get();
        LinearLayout tabs = main.findViewById(R.id.main_section_tabs);
        // The tabs fill in asynchronously, so the test waits for at least one before clicking the
        // last tab, the one whose alarm switches follow.
        SampleData.await(() -> tabs.getChildCount() > 0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        main.findViewById(R.id.set_alarm_start_switch).performClick();
        main.findViewById(R.id.set_alarm_stop_switch).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // One alarm per switch turned on.
        assertEquals(2, alarms.getScheduledAlarms().size());

        fire(alarms, "action alarm received start app");
        // Idling the main looper lets the fired alarm's broadcast be handled, which must queue the
        // player service start that the next line looks for.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<RadioactivePlayerService> service =
                Robolectric.buildService(RadioactivePlayerService.class, startedPlayerService()).create().startCommand(0, 1);
        SampleData.await(() -> lastState() == PlayerState.PLAYING);

        fire(alarms, "action alarm received stop app");
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(startedPlayerService()).startCommand(0, 2);
        SampleData.await(() -> lastState() == PlayerState.STOPPED);
        // both go off again the next day, while their switches are on
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    /**
     * Fires every scheduled alarm whose saved intent has the given action; if none matches,
     * nothing fires.
     */
    private static void fire(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    @Test
    public void thePlayerPassesOnEachIcyMetadataBlockOfTheStream() throws Exception {
        BassStreamPlayer2 player = new BassStreamPlayer2(context);
        // A thread-safe list, since the player may emit from its own thread while await reads it.
        List<String> metadata = new CopyOnWriteArrayList<>();
        player.getMetadataObservable().subscribe(metadata::add);
        player.playStream(Uri.parse(backend.getOrigin() + "/streams/laylio-fm.mp3"), StreamFormat.MP3);
        // Stops after two blocks: the show title, then the ad break.
        SampleData.await(() -> metadata.size() == 2);
        player.stopStream();
        assertEquals(List.of("StreamTitle='Laylio FM - Morning Show';", AD_BREAK), metadata);
    }

    @Test
    public void aLocalFileOfThreeHoursGivesItsLengthAndTheMetadataOfItsPosition() throws Exception {
        // the player reads only the file's size, played at 128 kbit/s
        File file = File.createTempFile("three-hours", ".mp3");
        file.deleteOnExit();
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            // 3 * 3600 * 16,000 = 172,800,000 bytes; at 16,000 bytes a second (128 kbit/s) that is
            // 10,800 s, which the length check expects as 10,800,000 ms. setLength only extends
            // the file, so no audio is written.
            sparse.setLength(3 * 3600 * 16_000L);
        }
        BassStreamPlayer2 player = new BassStreamPlayer2(context);
        List<Long> lengths = new CopyOnWriteArrayList<>();
        List<String> metadata = new CopyOnWriteArrayList<>();
        player.getFileTotalLengthObservable().subscribe(lengths::add);
        player.getMetadataObservable().subscribe(metadata::add);
        // Items start at 0 and 10,000 ms; at position 0 the item "Intro" applies.
        player.playLocalFile(Uri.fromFile(file), new AODMetadata(List.of(new AODMetadataItem(0, "Intro"), new AODMetadataItem(10_000, "Song"))));
        SampleData.await(() -> metadata.size() == 2);
        player.stopStream();
        // The length observable is expected to emit 0 first, then the length derived from the file
        // size.
        assertEquals(List.of(0L, 3 * 3600 * 1000L), lengths);
        // An empty StreamUrl comes first, then the title of the item at the current position.
        assertEquals(List.of("StreamUrl=", "StreamUrl=Intro"), metadata);
    }

    @Test
    public void anHlsSegmentsAdBreakIsTakenFromItsComment() throws Exception {
        BassStreamPlayer2 player = new BassStreamPlayer2(context);
        // The ad-break data is taken from the comment attribute with its single quotes removed; a
        // segment with no comment, or with an empty adwData value, gives an unsuccessful Result.
        Result<String> adBreak = player.extractOblenoInfoFromHLSMetadata(
                "10.0,title=\"Ad break\",comment=\"adwData='YWRJZD1mbS1hZC0x,ZHVyYXRpb249MTUwMDA=,'\"");
        assertEquals("adwData=YWRJZD1mbS1hZC0x,ZHVyYXRpb249MTUwMDA=,", adBreak.get());
        assertFalse(player.extractOblenoInfoFromHLSMetadata("10.0,title=\"Morning Show\"").isSuccessful());
        assertFalse(player.extractOblenoInfoFromHLSMetadata("10.0,title=\"Ad break\",comment=\"adwData=''\"").isSuccessful());
    }
}
