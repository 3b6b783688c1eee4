package com.obleno.sdk;

import static android.os.Looper.getMainLooper;
import static com.obleno.sdk.AdSdkStartTest.adwData;
import static com.obleno.sdk.AdSdkStartTest.base64;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.protobuf.nano.MessageNano;
import com.obleno.sdk.SdkEvent.EventType;
import com.obleno.sdk.alert.AccelerometerShakeDetector;
import com.obleno.sdk.alert.DetectorConfig;
import com.obleno.sdk.alert.Detector;
import com.obleno.sdk.alert.DetectorListener;
import com.obleno.sdk.alert.InteractiveSpeechDetector;
import com.obleno.sdk.alert.NotificationDialog;
import com.obleno.sdk.alert.RecognizerKind;
import com.obleno.sdk.alert.ResourceKind;
import com.obleno.sdk.alert.ServiceSettings;
import com.obleno.sdk.alert.WebSocketShakeDetector;
import com.obleno.sdk.alert.WebViewShakeDetector;
import com.obleno.sdk.core.ActivityTracker;
import com.obleno.sdk.interactive.base.ActionFactory;
import com.obleno.sdk.interactive.base.ActionListener;
import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.internal.proto.messages.AdInfoMessage;
import com.obleno.sdk.internal.proto.messages.AudioRouteMessage;
import com.obleno.sdk.internal.proto.messages.AudioSessionMessage;
import com.obleno.sdk.internal.proto.messages.DynamicMessage;
import com.obleno.sdk.internal.proto.messages.EventMessage;
import com.obleno.sdk.internal.proto.messages.GeoPoint;
import com.obleno.sdk.internal.proto.messages.Identity;
import com.obleno.sdk.internal.proto.messages.Measurement;
import com.obleno.sdk.internal.proto.messages.Reading;
import com.obleno.sdk.internal.proto.messages.ServerConfig;
import com.obleno.sdk.internal.proto.messages.Tag;
import com.obleno.sdk.internal.proto.messages.Token;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.monitoring.MonitoringManager;
import com.obleno.sdk.vast.ad.model.tracking.DetectedElement;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import sg.vallavio.SampleData;
import stubs.adserver.AdServerStandIn;
import stubs.gesture.GestureServiceStandIn;

/**
 * Interactive ads: an ad break that names one starts its detector, a shake runs its action; the
 * detectors, the in-app notification, the actions, monitoring and the SDK's proto messages.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveAdsTest {
    /**
     * The Robolectric application on which the tests grant permissions, register fake intent
     * handlers and read back started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each SdkEvent the session listener receives, in arrival order; types() reduces them to
     * EventTypes for assertions. JUnit builds a new test instance per test method, so the list
     * starts empty in each test.
     */
    private final List<SdkEvent> events = new ArrayList<>();
    /**
     * Passed to AdSdk.setSessionListener; it does nothing but append each event to events.
     */
    private final SdkEvent.SessionListener host = events::add;
    /**
     * Event names an action reports through perform's listener, plus "finished" when it ends.
     * Events that carry params add the permission's short name after a space, such as "granted
     * mic".
     */
    private final List<String> reported = new ArrayList<>();
    /**
     * Filled by detectorListener: the event name on each detection, or "error: " followed by the
     * message on a detector error.
     */
    private final List<String> detections = new ArrayList<>();

    @Test
    public void anInteractiveAdBreakArmsItsShakeDetectorAndAShakeRunsItsAction() throws Exception {
        AdServerStandIn adServer = AdServerStandIn.start(0);
        try {
            JSONObject shake = new JSONObject()
                    .put("method", new JSONObject().put("id", "shake")
                            .put("trackingEvents", new JSONArray().put(new JSONObject().put("detected", adServer.url("/pixel/detected")))))
                    .put("actionType", new JSONObject().put("id", "browse")
                            .put("params", new JSONObject().put("url", "https://laylio.example/offer"))
                            .put("trackingEvents", new JSONArray().put(new JSONObject().put("started", adServer.url("/pixel/browse-started")))));
            // The interactive info is an object whose events array holds that single event.
            String interactive = new JSONObject().put("events", new JSONArray().put(shake)).toString();
            adServer.setVast("/www/delivery/direct.xml", xmlFile("<VAST version=\"2.0\"><Ad id=\"shake-ad\"><InLine><AdSystem>Obleno</AdSystem>"
                    + "<Creatives><Creative><Linear><AdParameters>" + URLEncoder.encode(interactive, UTF_8) + "</AdParameters></Linear></Creative></Creatives>"
                    + "</InLine></Ad></VAST>"));
            // the SDK's own context, whose sensors its detectors read
            Context sdk = AdSdk.getController().context;
            // Sensors are added to the SensorManager of the SDK's context rather than app's. The
            // SDK may have been started with an earlier test's application, as the permission test
            // notes.
            SensorManager sensors = (SensorManager) sdk.getSystemService(Context.SENSOR_SERVICE);
            Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
            shadowOf(sensors).addSensor(motion);
            // Counting listeners before the break lets the wait below see the detector's own
            // registration, rather than a listener left from an earlier test.
            int listening = shadowOf(sensors).getListeners().size();
            AdSdk.setSessionListener(host);

            // the ad break's context names the interactive ad's direct selection
            String context = base64("campaign=777^|i:" + base64(adServer.url("/www/delivery/direct.xml")));
            // The adwData names the ad, a 30 000 ms duration and the base64 context holding the
            // direct-selection URL.
            AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + adwData("adId=interactive-1", "duration=30000", "ctx=" + context), 0));
            SampleData.await(() -> shadowOf(sensors).getListeners().size() > listening);
            // Six readings of magnitude 20 along z, 50 ms apart, span 250 ms. The threshold test
            // below shows that a span this short is enough once the strength is above 15.
            shake(sensors, motion, 0, 0, 20, 6);
            // Drains the main-looper work posted by the detection, so INTERACTION_DETECTED has
            // reached the session listener before the assertion.
            shadowOf(getMainLooper()).idle();

            assertEquals(List.of(EventType.AD_BREAK_STARTED, EventType.INTERACTION_DETECTED), types());
            // Waits up to 10 s for one hit on the detected pixel; only the presence of its
            // shakeTimeOffset parameter is checked, not its value.
            assertNotNull(adServer.awaitHits("/pixel/detected", 1, 10_000).get(0).param("shakeTimeOffset"));
            // the browser opened, which the action reports to the ad server
            adServer.awaitHits("/pixel/browse-started", 1, 10_000).get(0);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30_000));
        } finally {
            adServer.stop();
        }
    }

    // detectors

    @Test
    public void aShakeMustBeStrongerThanTheThreshold() throws JSONException {
        // Both rounds use app's own SensorManager, because shakeDetector builds its
        // SensorCollector from app.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);

        // 9² + 12² = 15²: a magnitude of 15, for a second
        AccelerometerShakeDetector detector = shakeDetector();
        // Twenty readings 50 ms apart at exactly the threshold are not reported. The comparison is
        // strictly greater, and duration does not make up for strength.
        shake(sensors, motion, 9, 12, 0, 20);
        // Each round finishes its detector before the next one is built on the same sensor, so one
        // round's readings don't carry into the other.
        detector.finish();
        assertEquals(List.of(), detections);

        // just above it, for a quarter of a second
        detector = shakeDetector();
        // With z = 1 the magnitude is √(81 + 144 + 1) = √226 ≈ 15.03, just over 15. Six readings
        // span 5 × 50 = 250 ms, and that is reported as one detection.
        shake(sensors, motion, 9, 12, 1, 6);
        detector.finish();
        assertEquals(List.of("detected"), detections);
    }

    /**
     * Parses a config that names a native tap detector with one gyroscope sensor at rate 100, then
     * checks that getDetectorConfig maps the XML to the detector kind, the sensor type and the
     * per-second rate.
     */
    @Test
    public void theRemoteConfigurationKeepsTheTapDetectorThatItNames() throws Exception {
        RemoteSettings config = RemoteSettings.getInstance();
        // The singleton's document is kept and restored in finally, so other tests see the
        // configuration they expect.
        Document previous = config.remoteConfig;
        config.remoteConfig = RemoteSettings.parse("<config><sdk-ad-interaction-tap><detector>native</detector>"
                + "<sensors><sensor><type>gyroscope</type><rate>100</rate></sensor></sensors></sdk-ad-interaction-tap></config>");
        try {
            DetectorConfig tap = config.getDetectorConfig(TriggerType.TAP);
            assertEquals(ResourceKind.NATIVE, tap.detectorKind);
            assertEquals(1, tap.sensors.size());
            assertEquals(SensorType.GYROSCOPE, tap.sensors.get(0).type);
            assertEquals(100, tap.sensors.get(0).rate.perSecond);
        } finally {
            config.remoteConfig = previous;
        }
    }

    @Test
    public void aWebSocketShakeDetectorStreamsItsReadingsToTheGestureServiceThatRecognisesTheShake() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);
        GestureServiceStandIn service = GestureServiceStandIn.start(0);
        // Stays null until creation succeeds, so finally only finishes a detector that exists.
        WebSocketShakeDetector detector = null;
        try {
            String settings = "<detector><gesture-recognizer-service-settings><upload-interval-milliseconds>100</upload-interval-milliseconds>"
                    + "<service-endpoint-url>" + service.getUrl() + "</service-endpoint-url></gesture-recognizer-service-settings></detector>";
            // The settings string is parsed into a DOM, and its root element is what
            // GestureRecognizerSettings reads.
            detector = WebSocketShakeDetector.createWith(app, shakeEvent(),
                    new ServiceSettings.GestureRecognizerSettings(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(settings.getBytes(UTF_8))).getDocumentElement()));
            detector.setListener(detectorListener);
            detector.start();
            shake(sensors, motion, 0, 0, 20, 6);

            // The detection arrives over the socket, off the test's timeline, so detections is
            // polled rather than asserted once.
            SampleData.await(() -> detections.contains("detected"));
        } finally {
            if (detector != null) {
                detector.finish();
            }
            service.stop();
        }
    }

    /**
     * Without RECORD_AUDIO no recognizer intent is sent, and the detector reports the missing
     * permission. With it, a phrase lacking a keyword ends the listening without a detection. A
     * final or partial result holding "offer" or "deal" is detected, and matching ignores case:
     * "Deal" matches "deal".
     */
    @Test
    public void aSpeechDetectorNeedsTheMicrophoneAndDetectsARecognisedPhraseHoldingAKeyword() throws JSONException {
        assertNull(shadowOf(listen()).getLastRecognizerIntent());
        assertEquals(List.of("error: Missing android.permission.RECORD_AUDIO permission"), detections);

        detections.clear();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechRecognizer recognizer = listen();
        // The language param "en_US" reaches the recognizer intent as the tag "en-US".
        assertEquals("en-US", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(recognizer).triggerOnResults(recognised("no thanks"));
        // A final result destroys the recognizer even when nothing in it matched.
        assertTrue(shadowOf(recognizer).isDestroyed());
        assertEquals(List.of(), detections);

        // Each listen() call builds a fresh detector and recognizer, so the recognizer destroyed
        // above has no effect on this one.
        shadowOf(listen()).triggerOnResults(recognised("tell me about the Deal"));
        assertEquals(List.of("detected"), detections);

        // a partial result with a keyword ends the listening early
        recognizer = listen();
        shadowOf(recognizer).triggerOnPartialResults(recognised("an offer"));
        assertEquals(List.of("detected", "detected"), detections);
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    /**
     * Remote settings name a pool, an alias and a bot for RecognizerKind.LEX. The start still
     * fails before any recognition, and the buffer error reaches the listener rather than being
     * thrown from start().
     */
    @Test
    public void aLexSpeechDetectorThatCannotStartReportsIt() throws Exception {
        RemoteSettings config = RemoteSettings.getInstance();
        Document previous = config.remoteConfig;
        config.remoteConfig = RemoteSettings.parse("<config><sdk-ad-interaction-speech><detector>lex</detector><lex-recognizer-service-settings>"
                + "<identity-pool-id>us-east-1:laylio-pool</identity-pool-id><bot-alias>prod</bot-alias><bot-name>LaylioOffers</bot-name>"
                + "</lex-recognizer-service-settings></sdk-ad-interaction-speech></config>");
        try {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // 300 ms of silence leave no whole second for the recording's buffer
            JSONObject params = new JSONObject().put("silenceStartPosition", "0").put("silenceDuration", "300").put("triggerKeyword", "offer");
            Detector detector = InteractiveSpeechDetector.create(app, new InteractiveEvent(new JSONObject()
                    .put("method", new JSONObject().put("id", "speech").put("params", params))), RecognizerKind.LEX);
            detector.setListener(detectorListener);
            detector.start();
            // The error is delivered on the main looper, so it appears only after the looper is
            // advanced, here by one second.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1_000));
            assertEquals(List.of("error: Buffer size <= 0"), detections);
        } finally {
            config.remoteConfig = previous;
        }
    }

    /** A native speech detector for the keywords "offer" and "deal", started; gives its recognizer. */
    private SpeechRecognizer listen() throws JSONException {
        // Silence starts at 0 and lasts 3000 ms, and one string holds both keywords. The locale
        // uses an underscore, which the recognizer intent receives as a hyphenated tag.
        JSONObject params = new JSONObject().put("silenceStartPosition", "0").put("silenceDuration", "3000")
                .put("triggerKeyword", "offer, deal").put("language", "en_US");
        Detector detector = InteractiveSpeechDetector.create(app, new InteractiveEvent(new JSONObject()
                .put("method", new JSONObject().put("id", "speech").put("params", params))), RecognizerKind.NATIVE);
        detector.setListener(detectorListener);
        detector.start();
        // Runs what start() posted to the main looper, so the recognizer exists before the test
        // fetches it.
        shadowOf(getMainLooper()).idle();
        // The shadow keeps the most recently created recognizer, which is the one this detector
        // just made.
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    /**
     * Builds the results bundle a SpeechRecognizer delivers: one phrase under RESULTS_RECOGNITION.
     * The test uses it for both final and partial results.
     */
    private static Bundle recognised(String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(phrase)));
        return results;
    }

    @Test
    public void aWebViewShakeDetectorLoadsItsScriptAndDetectsTheShakeItsPageReports() throws Exception {
        // The private webView field is read by reflection, because the test needs the page the
        // detector builds on the main thread.
        Field field = WebViewShakeDetector.class.getDeclaredField("webView");
        field.setAccessible(true);
        // finished before its page is set up on the main thread: it sets up none
        WebViewShakeDetector finished = new WebViewShakeDetector(app, shakeEvent(), "https://ads.laylio.example/shake.html");
        finished.finish();
        shadowOf(getMainLooper()).idle();
        assertNull(field.get(finished));

        // The page URL is the script host that the detector loads into its WebView.
        WebViewShakeDetector detector = new WebViewShakeDetector(app, shakeEvent(), "https://ads.laylio.example/shake.html");
        detector.setListener(detectorListener);
        // start() posts the WebView setup to the main looper, and idle() runs it, so the field is
        // filled only after that.
        detector.start();
        shadowOf(getMainLooper()).idle();
        WebView page = (WebView) field.get(detector);
        assertEquals("https://ads.laylio.example/shake.html", shadowOf(page).getLastLoadedUrl());

        // the page's script reports by navigating to mraid: URLs, which the detector keeps from loading
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Ordinary URLs load normally. mraid: URLs are handled by the detector: shakeDetected
        // becomes a detection, and shakeError becomes the error "Could not detect shake", in the
        // order shown.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://ads.laylio.example/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(page, "mraid://shakeDetected"));
        assertTrue(client.shouldOverrideUrlLoading(page, "mraid://shakeError"));
        assertEquals(List.of("detected", "error: Could not detect shake"), detections);
        detector.finish();
        // Finishing tells the page's script to stop by loading a javascript: URL that calls
        // stopDetecting().
        assertEquals("javascript:stopDetecting()", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A shake event holding only its method id, with no params or tracking events; that is all the
     * detectors here need.
     */
    private static InteractiveEvent shakeEvent() throws JSONException {
        return new InteractiveEvent(new JSONObject().put("method", new JSONObject().put("id", "shake")));
    }

    /**
     * Builds an accelerometer detector on a SensorCollector over app's sensors, wires it to
     * detectorListener and starts it before returning.
     */
    private AccelerometerShakeDetector shakeDetector() throws JSONException {
        AccelerometerShakeDetector detector = new AccelerometerShakeDetector(SensorCollector.create(app), shakeEvent());
        detector.setListener(detectorListener);
        detector.start();
        return detector;
    }

    @Test
    public void theNotificationDialogOffersItsButtonsAndHoldsASkipUntilItsOffset() throws JSONException {
        // Two buttons: Visit runs a browse action, and Skip, coloured "orange", carries a 5000 ms
        // skip offset. The button list is passed as a JSON string inside params.
        JSONArray buttons = new JSONArray()
                .put(new JSONObject().put("text", "Visit").put("actionType", new JSONObject().put("id", "browse")
                        .put("params", new JSONObject().put("url", "https://laylio.example/offer"))))
                .put(new JSONObject().put("text", "Skip").put("color", "orange").put("actionType", new JSONObject().put("id", "skip")
                        .put("params", new JSONObject().put("skipOffsetInMillis", 5000))));
        InteractiveEvent event = new InteractiveEvent(new JSONObject().put("method", new JSONObject().put("id", "in-app-notification")
                .put("params", new JSONObject().put("buttons", buttons.toString()))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationDialog dialog = new NotificationDialog(activity, event, detectorListener);

        // The dialog's buttons are found by walking its decor view, in child order.
        List<Button> shown = buttons(dialog.getWindow().getDecorView());
        assertEquals("Visit", shown.get(0).getText().toString());
        // While the skip is held, its label shows a one-digit countdown in parentheses, and the
        // button is disabled.
        assertTrue(shown.get(1).getText().toString().matches("Skip \\(\\d\\)"));
        assertFalse(shown.get(1).isEnabled());
        // Clicking the first button reports its index, "0", as the detected event.
        shown.get(0).performClick();
        assertEquals(List.of("0"), detections);

        // After 5000 ms of looper time the countdown has run out: the label drops its count and
        // the button is enabled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5_000));
        assertEquals("Skip", shown.get(1).getText().toString());
        assertTrue(shown.get(1).isEnabled());
        // a color that can't be read is white
        assertEquals(Color.WHITE, shown.get(1).getCurrentTextColor());

        // without buttons it offers its own Dismiss; with unreadable ones none, and closes all the same
        dialog = new NotificationDialog(activity, notification(new JSONObject()), detectorListener);
        assertEquals("Dismiss", buttons(dialog.getWindow().getDecorView()).get(0).getText().toString());
        // A buttons param that is not a JSON array yields no buttons at all, not even the Dismiss
        // fallback.
        dialog = new NotificationDialog(activity, notification(new JSONObject().put("buttons", "none")), detectorListener);
        assertEquals(List.of(), buttons(dialog.getWindow().getDecorView()));
        // Dismisses the last dialog built, the one without buttons.
        dialog.dismiss();
    }

    /**
     * Wraps the given params as an in-app-notification event.
     */
    private static InteractiveEvent notification(JSONObject params) throws JSONException {
        return new InteractiveEvent(new JSONObject().put("method", new JSONObject().put("id", "in-app-notification").put("params", params)));
    }

    // actions

    @Test
    public void browseEmailAndCalendarActionsOpenTheirApps() throws JSONException {
        // Browse and calendar start their activities without a registered handler, while sendEmail
        // is given a mailto: handler first.
        Intent browse = perform("browse", new JSONObject().put("url", "https://laylio.example/offer"));
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://laylio.example/offer", browse.getDataString());

        resolvable(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        Intent email = perform("sendEmail", new JSONObject().put("email", "ads@laylio.example").put("subject", "Offer").put("content", "Hello"));
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"ads@laylio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Offer", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));

        // Times are epoch milliseconds passed as strings, and they are read back as long extras.
        Intent calendar = perform("calendar", new JSONObject().put("title", "Concert").put("beginTime", "1700000000000")
                .put("endTime", "1700003600000").put("availability", "tentative").put("rFreq", "WEEKLY").put("rCount", "4"));
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Concert", calendar.getStringExtra("title"));
        assertEquals(1700000000000L, calendar.getLongExtra("beginTime", 0));
        assertEquals(1700003600000L, calendar.getLongExtra("endTime", 0));
        // The availability "tentative" becomes 2, the calendar provider's tentative value, and
        // rFreq with rCount build the recurrence rule "FREQ=WEEKLY;COUNT=4".
        assertEquals(2, calendar.getIntExtra("availability", -1));
        assertEquals("FREQ=WEEKLY;COUNT=4", calendar.getStringExtra("rrule"));
        // Browse reports started and finished, while sendEmail and calendar each report presented
        // and finished.
        assertEquals(List.of("started", "finished", "presented", "finished", "presented", "finished"), reported);
    }

    @Test
    public void aCallActionDialsUnlessADirectCallIsAllowed() throws JSONException {
        // Dial and call intents for the number are both made resolvable, and the phone is set to
        // GSM with a ready SIM, so only the permission decides which intent is used.
        Uri number = Uri.parse("tel:+6560001234");
        resolvable(new Intent(Intent.ACTION_DIAL, number));
        resolvable(new Intent(Intent.ACTION_CALL, number));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        JSONObject call = new JSONObject().put("number", "+6560001234").put("directCall", "true");

        // directCall is "true", but CALL_PHONE is not yet granted, so the action falls back to
        // dialling.
        Intent dial = perform("call", call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getData());
        // fallback is reported before started, dialled and finished.
        assertEquals(List.of("fallback", "started", "dialled", "finished"), reported);

        // with the call's start tracked and the phone state readable, no listener follows the dialled call
        reported.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This element carries its own started tracking URL, and in this run started is not among
        // the reported events, while dialled and finished still are.
        perform(new JSONObject().put("id", "call").put("params", call)
                .put("trackingEvents", new JSONArray().put(new JSONObject().put("started", "https://ads.laylio.example/call-started"))));
        assertEquals(List.of("fallback", "dialled", "finished"), reported);

        reported.clear();
        // Once CALL_PHONE is granted the direct call goes through: no fallback or dialled, just
        // started and finished.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_CALL, perform("call", call).getAction());
        assertEquals(List.of("started", "finished"), reported);
    }

    @Test
    public void aNavigationActionOpensTheAskedAppOrFallsBack() throws JSONException {
        // The requested app gets a geo: intent with latitude, longitude and the URL-encoded label
        // in parentheses, limited to that app's package.
        Intent inWaze = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=1.3521,103.8198(Laylio%20Studio)")).setPackage("com.waze");
        resolvable(inWaze);
        Intent waze = perform("navigate", new JSONObject().put("latitude", "1.3521").put("longitude", "103.8198")
                .put("label", "Laylio Studio").put("navigationApp", "waze"));
        assertEquals("com.waze", waze.getPackage());
        assertEquals(inWaze.getData(), waze.getData());

        reported.clear();
        // No handler is registered for the app named below, so the action opens the fallbackUri in
        // an unpackaged VIEW intent and reports fallback.
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.laylio.example/studio")));
        Intent fallback = perform("navigate", new JSONObject().put("query", "geo:0,0?q=Laylio+Studio")
                .put("navigationApp", "here").put("fallbackUri", "https://maps.laylio.example/studio"));
        assertNull(fallback.getPackage());
        assertEquals("https://maps.laylio.example/studio", fallback.getDataString());
        assertEquals(List.of("fallback", "finished"), reported);

        // without a fallback URI the map opens in the default app
        reported.clear();
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Laylio+Studio")));
        // With neither the named app nor a fallbackUri, the query itself opens without a package,
        // and only finished is reported.
        Intent inDefault = perform("navigate", new JSONObject().put("query", "geo:0,0?q=Laylio+Studio").put("navigationApp", "sygic"));
        assertEquals(List.of("finished"), reported);
        assertNull(inDefault.getPackage());
        assertEquals("geo:0,0?q=Laylio+Studio", inDefault.getDataString());
    }

    @Test
    public void passFileImageAndPermissionActionsOpenThePassDownloadTheImageAndAskForThePermissions() throws Exception {
        Uri pass = Uri.parse("https://ads.laylio.example/offer.pkpass");
        // A VIEW intent in the BROWSABLE category with the pass MIME type is made resolvable, and
        // the action starts exactly that intent.
        resolvable(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setDataAndType(pass, "application/vnd.apple.pkpass"));
        Intent wallet = perform("downloadPassFile", new JSONObject().put("passFileURL", pass.toString()).put("passMimeType", "application/vnd.apple.pkpass"));
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals(pass, wallet.getData());
        assertEquals("application/vnd.apple.pkpass", wallet.getType());
        assertEquals(List.of("presented", "finished"), reported);

        reported.clear();
        // The image action starts no activity right away; it enqueues a download instead.
        assertNull(perform("downloadImageFile", new JSONObject().put("imageURL", "https://ads.laylio.example/img/poster.jpg").put("imageTitle", "Poster")));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request download = shadowOf(downloads).getRequest(0); // the first id the system gives
        assertEquals(Uri.parse("https://ads.laylio.example/img/poster.jpg"), shadowOf(download).getUri());
        // The destination is the public Downloads directory, under the last path segment of the
        // URL.
        assertTrue(shadowOf(download).getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/poster.jpg"));
        assertEquals("Poster", shadowOf(download).getTitle());
        shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/*", image.getType());
        assertEquals(List.of("started", "downloaded", "finished"), reported);

        reported.clear();
        // the SDK follows the activities of the application it started with, which may be an earlier test's
        if (AdSdk.getController().context != app) {
            app.registerActivityLifecycleCallbacks(AdSdk.getController().appStateProvider);
            app.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        }
        // A resumed activity is needed as the target of the permission request.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // calls are allowed already, so only the others are asked for
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The list is a JSON array string of short names. Granting CALL_PHONE beforehand keeps it
        // out of the request, so "call" maps to CALL_PHONE, "mic" to RECORD_AUDIO and "location"
        // to ACCESS_FINE_LOCATION.
        perform("permission", new JSONObject().put("list", "[\"call\", \"mic\", \"location\"]"));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        // back at once (within 200 ms, wall clock): no dialog was shown, so the app's settings open
        screen.pause().resume();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // the user allows the microphone only there and comes back
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Sleeping 250 ms of wall-clock time puts this return past the 200 ms window, so the
        // action reads the results instead of opening settings again.
        Thread.sleep(250);
        screen.pause().resume();
        // Permission results carry params, so each names its permission after granted or denied.
        // call, which was already allowed, is not reported.
        assertEquals(List.of("sendToSettings", "granted mic", "denied location", "finished"), reported);
    }

    @Test
    public void actionsWithoutTheirParametersOrWithNumbersThatAreNotWholeReportAnErrorAndFinish() throws JSONException {
        // Given empty params, none of these six action ids starts an activity; each reports error
        // and then finished.
        for (String action : new String[]{"browse", "call", "sendEmail", "navigate", "calendar", "playMediaFile"}) {
            reported.clear();
            assertNull(action, perform(action, new JSONObject()));
            assertEquals(action, List.of("error", "finished"), reported);
        }

        reported.clear();
        // A beginTime that is not a number fails the calendar action in the same way.
        assertNull(perform("calendar", new JSONObject().put("title", "Concert").put("beginTime", "tomorrow").put("endTime", "1700003600000")));
        // A media duration of 20.5 is rejected because it is not whole, which adds a second
        // error/finished pair.
        perform("playMediaFile", new JSONObject().put("mediaFile", "https://media.laylio.example/more.mp3").put("mediaFileDuration", "20.5"));
        assertEquals(List.of("error", "finished", "error", "finished"), reported);
    }

    @Test
    public void aMediaFileActionExtendsTheAdBreakByItsDuration() throws JSONException {
        AdSdk.setSessionListener(host);
        // A 10 000 ms break starts first, so the media action has a break to extend.
        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + adwData("adId=break-8", "duration=10000"), 0));
        shadowOf(getMainLooper()).idle();

        // startAction on the controller plays the media and raises INTERACTION_AD_EXTENDED. The
        // interactiveInfo carries an empty events list.
        AdSdk.getController().startAction(new FinishedElement(new JSONObject().put("id", "playMediaFile")
                .put("params", new JSONObject().put("mediaFile", "https://media.laylio.example/more.mp3")
                        .put("mediaFileDuration", "20000").put("interactiveInfo", "{\"events\":[]}"))));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(EventType.AD_BREAK_STARTED, EventType.INTERACTION_AD_EXTENDED), types());

        // The extension lasts the media's 20 000 ms. At 19 s nothing new has fired, even though
        // the break's own 10 s passed long ago.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(19_000));
        assertEquals(2, events.size());
        // One more second reaches 20 s: the extension finishes and the break ends, in that order.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertEquals(List.of(EventType.AD_BREAK_STARTED, EventType.INTERACTION_AD_EXTENDED,
                EventType.INTERACTION_AD_EXTENDED_FINISHED, EventType.AD_BREAK_ENDED), types());
    }

    // monitoring

    @Test
    public void monitoredLogEventsReachAmazonAnalyticsWhenTheAppPauses() throws Exception {
        // Monitoring at level 1 with one service and only the fetching-ads category. Of the three
        // entries logged, only the error in that category is submitted, and only once the activity
        // pauses.
        String monitoring = "<config><sdk-monitoring><sdk-monitoring-level>1</sdk-monitoring-level>"
                + "<sdk-monitoring-services><sdk-monitoring-service name=\"Amazon-Mobile-Analytics\">"
                + "<app-id>laylio-app</app-id><identity-pool-id>us-east-1:laylio-pool</identity-pool-id><region-type>eu-west-1</region-type>"
                + "</sdk-monitoring-service></sdk-monitoring-services>"
                + "<sdk-monitoring-categories><category>fetching-ads</category></sdk-monitoring-categories></sdk-monitoring></config>";
        // MonitoringManager.start takes the sdk-monitoring node list parsed from that XML.
        MonitoringManager.start(app, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(monitoring.getBytes(UTF_8))).getElementsByTagName("sdk-monitoring"));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        Logger.debugWithInfo(LogChannel.ERRORS, "Test", "no-fill", Logger.LogCategory.FETCHING_ADS, "no ad for zone 77");
        // An error in another category, and a fetching-ads entry on the network channel rather
        // than the error channel; neither may be submitted.
        Logger.debugWithInfo(LogChannel.ERRORS, "Test", "stream-gone", Logger.LogCategory.AUDIO_STREAM_ACCESS, "404");
        Logger.debugWithInfo(LogChannel.NETWORK_REQUESTS, "Test", "request-sent", Logger.LogCategory.FETCHING_ADS, "zone 77");
        activity.pause();

        List<String> submitted = new ArrayList<>();
        // Submissions are read back from the MobileAnalytics log tag captured by ShadowLog.
        ShadowLog.getLogsForTag("MobileAnalytics").forEach(log -> submitted.add(log.msg));
        // The message begins with the app id and the event name and holds the category and the
        // info text; the whole list is the failure message.
        assertTrue(submitted.toString(), submitted.stream().anyMatch(msg -> msg.startsWith("laylio-app no-fill ")
                && msg.contains("category=fetching-ads") && msg.contains("info=no ad for zone 77")));
        assertFalse(submitted.toString().contains("stream-gone"));
        assertFalse(submitted.toString().contains("request-sent"));
    }

    // proto messages

    @Test
    public void messagesComeBackFromTheirBytesWhole() throws Exception {
        // Fills scalar, string, nested and repeated fields, serialises them, parses the bytes into
        // a fresh message and serialises again. Equal bytes show that nothing was dropped or
        // changed.
        EventMessage event = new EventMessage();
        event.name = "shake";
        event.flag = true;
        event.timestamp = 1_700_000_000_000L;
        event.identity = new Identity().setName("listener").setId("id-1");
        // bits appears to be a set of presence flags; the next test shows that fields whose flag
        // is clear are not written.
        event.bits = 1 | 2 | 4 | 8;
        event.count = 3;
        event.ratio = 0.5;
        event.code = 7;
        event.detail = "detail";
        event.reading = new Reading();
        event.reading.amount = 9.81;
        event.measurement = new Measurement();
        event.measurement.label = "g";
        event.serverConfig = new ServerConfig();
        // ServerConfig keeps its own flags, set here for its fields.
        event.serverConfig.flags = 1 | 2;
        event.serverConfig.enabled = true;
        event.serverConfig.tokens = new Token[]{token("a"), token("b")};
        event.adInfo = new AdInfoMessage();
        event.adInfo.id = 42;
        event.audioSession = new AudioSessionMessage();
        event.audioSession.start = new AudioRouteMessage();
        event.audioSession.start.inputs = new Tag[]{tag("mic")};
        event.audioSession.start.outputs = new Tag[]{tag("speaker"), tag("headset")};
        DynamicMessage dynamic = new DynamicMessage();
        dynamic.title = "route";
        dynamic.points = new GeoPoint[]{point(1.35), point(1.36)};
        dynamic.altPoints = new GeoPoint[]{point(1.37)};

        byte[] bytes = MessageNano.toByteArray(event);
        // mergeFrom fills the given empty message from the bytes and returns it.
        EventMessage copy = MessageNano.mergeFrom(new EventMessage(), bytes);
        assertArrayEquals(bytes, MessageNano.toByteArray(copy));
        assertEquals(3, copy.count);
        assertEquals("b", copy.serverConfig.tokens[1].kind);
        assertEquals("headset", copy.audioSession.start.outputs[1].key);
        byte[] dynamicBytes = MessageNano.toByteArray(dynamic);
        DynamicMessage dynamicCopy = MessageNano.mergeFrom(new DynamicMessage(), dynamicBytes);
        assertArrayEquals(dynamicBytes, MessageNano.toByteArray(dynamicCopy));
        // An exact comparison, delta 0, works because a double is written and read back bit for
        // bit.
        assertEquals(1.36, dynamicCopy.points[1].latitude, 0);
    }

    @Test
    public void optionalFieldsWithoutTheirPresenceBitStayOffTheWire() throws Exception {
        // count and detail are set, but bits stays 0, so serialisation writes neither field.
        EventMessage event = new EventMessage();
        event.count = 3;
        event.detail = "detail";

        EventMessage copy = MessageNano.mergeFrom(new EventMessage(), MessageNano.toByteArray(event));
        // The copy therefore holds the default values, not the ones set on the original.
        assertEquals(0, copy.count);
        assertEquals("", copy.detail);
        assertEquals(0, copy.bits);
    }

    private static Token token(String kind) {
        Token token = new Token();
        token.kind = kind;
        return token;
    }

    private static Tag tag(String key) {
        Tag tag = new Tag();
        tag.key = key;
        return tag;
    }

    /**
     * Each point sets latitude, bits 1 and accuracy 5; the round-trip test checks only latitude
     * directly.
     */
    private static GeoPoint point(double latitude) {
        GeoPoint point = new GeoPoint();
        point.latitude = latitude;
        point.bits = 1;
        point.accuracy = 5;
        return point;
    }

    /**
     * Maps the recorded SdkEvents to their types, keeping arrival order.
     */
    private List<EventType> types() {
        List<EventType> types = new ArrayList<>();
        events.forEach(event -> types.add(event.getType()));
        return types;
    }

    /**
     * Shared by all tests and never reset, so sensor timestamps, in nanoseconds, keep rising from
     * one shake to the next.
     */
    private static long sensorTime = 0;

    /** Readings of the motion sensor, 50 ms apart, all of one acceleration. */
    private static void shake(SensorManager sensors, Sensor motion, float x, float y, float z, int readings) {
        for (int i = 0; i < readings; i++) {
            // 50 000 000 ns is 50 ms per reading, so n readings span (n − 1) × 50 ms from first to
            // last.
            sensorTime += 50_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(motion).setValues(new float[]{x, y, z}).setTimestamp(sensorTime).build());
        }
    }

    /**
     * Ignores ad events, detector events and finishes. Both detection callbacks record only the
     * event name, and onDetected drops its params.
     */
    private final DetectorListener detectorListener = new DetectorListener() {
        @Override
        public void onAdEvent(Detector detector, EventType type) {
        }

        @Override
        public void onDetected(Detector detector, String event, Map<String, String> params) {
            detections.add(event);
        }

        @Override
        public void onDetectedWithoutMap(Detector detector, String event) {
            detections.add(event);
        }

        @Override
        public void onDetectorError(Detector detector, Error error) {
            detections.add("error: " + error.getMessage());
        }

        @Override
        public void onDetectorEvent(Detector detector, String event, DetectedElement element) {
        }

        @Override
        public void onDetectorFinished(Detector detector) {
        }
    };

    /**
     * Depth-first walk that collects Buttons in child order, so index 0 is the first button in the
     * view tree.
     */
    private static List<Button> buttons(View view) {
        List<Button> buttons = new ArrayList<>();
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return buttons;
    }

    /** Performs the action as the interactive-ad controller does; gives the activity it started. */
    private Intent perform(String id, JSONObject params) throws JSONException {
        // Builds the element {id, params} that the factory reads.
        return perform(new JSONObject().put("id", id).put("params", params));
    }

    /** Performs the action that the element names. */
    private Intent perform(JSONObject element) throws JSONException {
        // The factory picks the action to build from the element's id.
        InteractiveAction action = ActionFactory.create(new FinishedElement(element));
        action.setListener(new ActionListener() {
            @Override
            public void onEvent(String event, FinishedElement element) {
                reported.add(event);
            }

            @Override
            public void onEventWithParams(String event, FinishedElement element, Map<String, String> params) {
                // The value under aw_0_awz.permission follows the event name, giving strings such
                // as "denied location".
                reported.add(event + " " + params.get("aw_0_awz.permission"));
            }

            @Override
            public void onFinished(InteractiveAction finished) {
                reported.add("finished");
            }
        });
        action.perform(app);
        // Robolectric queues the activities started on app; this takes the oldest one not yet
        // read, or null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** An app that handles the intent. */
    private void resolvable(Intent intent) {
        // Registers a fake handler so the package manager resolves the intent. Its package is the
        // intent's own when set, and otherwise example.handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = intent.getPackage() != null ? intent.getPackage() : "example.handler";
        info.activityInfo.name = "Handler";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Writes the XML to a temp file that is deleted when the JVM exits, and returns the file's
     * path.
     */
    private static Path xmlFile(String xml) throws java.io.IOException {
        Path file = Files.createTempFile("vast", ".xml");
        file.toFile().deleteOnExit();
        return Files.write(file, xml.getBytes(UTF_8));
    }
}
