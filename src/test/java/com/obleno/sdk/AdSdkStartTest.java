/*
 * Runs the ad SDK under Robolectric against a local ad server that is bound once per class on a
 * fixed port and given a remote configuration with metrics switched on. Some tests take the real
 * network path: startSession decorates a stream URL, reads it to get the server's session cookie,
 * then starts the session, so metrics pings and the metadata long-poll reach the server. Other
 * tests feed metadata straight into dispatchMetadata and advance the main looper with idle and
 * idleFor to time ad breaks. Every event the session listener receives lands in the events list,
 * which types() reduces to event types. Sessions are stopped in finally blocks so the SDK's static
 * state does not carry into later tests.
 */
package com.obleno.sdk;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.obleno.sdk.SdkEvent.EventType;
import com.obleno.sdk.companionView.CompanionConfig;
import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.sender.Delayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sg.vallavio.SampleData;
import stubs.adserver.AdServerStandIn;

/**
 * The ad SDK as the app starts it (Laylio2Application's AdSdk.init, against the ad server of its
 * settings): the stream URL, the listening session, ad breaks in the stream's metadata and the
 * companion banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkStartTest {
    /** The ad server's port in the app's settings (obleno_server_host). */
    private static final int AD_SERVER_PORT = 8766;
    /**
     * One server is shared by every test, so its hit counts add up across tests; a test reads a
     * count before it acts and then waits for counts above it.
     */
    private static AdServerStandIn adServer;

    /**
     * JUnit creates a new instance for each test, so each test starts with empty lists; host
     * appends every SDK event here.
     */
    private final List<SdkEvent> events = new ArrayList<>();
    private final SdkEvent.SessionListener host = events::add;
    /**
     * metadata collects the text of each item handed to the listener, and details collects each
     * stream-details map.
     */
    private final List<String> metadata = new ArrayList<>();
    private final List<Map<String, String>> details = new ArrayList<>();
    private final MetadataListener metadataListener = new MetadataListener() {
        @Override
        public void onStreamDetails(Map<String, String> streamDetails) {
            details.add(streamDetails);
        }

        @Override
        public void onMetadata(List<MetadataItem> items) {
            items.forEach(item -> metadata.add(item.text));
        }
    };

    @BeforeClass
    public static void startAdServer() throws Exception {
        // startOn keeps retrying the bind for up to a minute, in case an earlier run still holds
        // the port.
        adServer = startOn(AD_SERVER_PORT);
        // the remote configuration that the app's init loads: metrics on, pinged at the stand-in
        adServer.setConfig("laylio2", "<config><sdk-metrics-enabled>true</sdk-metrics-enabled>"
                + "<sdk-metrics-url>" + adServer.url("/metrics/sdk_update") + "</sdk-metrics-url></config>");
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.stop();
    }

    @Test
    public void theStreamUrlCarriesTheListenerParameters() {
        // Waits until the SDK's init has produced a listener id, because the decorated URL must
        // carry it.
        SampleData.await(() -> AdSdk.getListenerId() != null);
        // Seconds since the epoch, taken just before decorating; the URL's timestamp may differ
        // from it by up to 5 s.
        long now = System.currentTimeMillis() / 1000;
        Uri url = Uri.parse(AdSdk.decorateUrl(adServer.url("/stream/laylio-fm?format=mp3")));

        // The query parameter already on the URL must survive decoration alongside the added ones.
        assertEquals("mp3", url.getQueryParameter("format"));
        assertEquals(AdSdk.getVersion(), url.getQueryParameter("aw_0_1st.version"));
        assertTrue(Math.abs(Long.parseLong(url.getQueryParameter("aw_0_1st.ts")) - now) <= 5);
        assertEquals(AdSdk.getListenerId(), url.getQueryParameter("aw_0_awz.listenerid"));
        assertEquals("0", url.getQueryParameter("aw_0_req.lmt"));
        assertEquals("1", url.getQueryParameter("sdkiad"));
        // no location provider given, sonar off
        assertEquals("LOC_NOI-SON_NOI", url.getQueryParameter("aw_0_1st.suppstatus"));
    }

    @Test
    public void aSessionPingsTheMetricsAndLongPollsTheMetadataUntilItStops() throws Exception {
        // Waits until the remote configuration loaded at init has switched metrics on; without
        // that, no ping would be sent.
        SampleData.await(() -> RemoteSettings.getInstance().metricsEnabled);
        int pings = adServer.hits("/metrics").size();
        int polls = adServer.hits("/metadata").size();
        startSession(adServer.url("/stream/laylio-fm?station=laylio-fm"), metadataListener, null);
        try {
            // Waits for one ping beyond the earlier count, then takes the first new one by its
            // index.
            AdServerStandIn.Hit ping = adServer.awaitHits("/metrics", pings + 1, 10_000).get(pings);
            assertEquals("/metrics/sdk_update", ping.path);
            assertEquals("laylio-fm", ping.param("station"));
            assertEquals(AdSdk.getVersion(), ping.param("aw_0_1st.version"));
            // The first long-poll of the session asks for the stream details with details=1.
            assertEquals("1", adServer.awaitHits("/metadata", polls + 1, 10_000).get(polls).param("details"));
            // An item queued at position 0 is due at once, so the listener must receive its text.
            adServer.addMetadata(0, "StreamTitle='Laylio+Gold'");
            SampleData.await(() -> metadata.contains("StreamTitle='Laylio+Gold'"));
        } finally {
            stopSession();
        }
        // The polls are counted after stopSession and again 1.5 s later; any poll in that window
        // would mean the long-poll outlived the session.
        polls = adServer.hits("/metadata").size();
        Thread.sleep(1500);
        assertEquals(polls, adServer.hits("/metadata").size());
    }

    @Test
    public void anAdBreakInTheStreamMetadataReachesTheHostAsStartedThenEnded() {
        AdSdk.setSessionListener(host);
        // The break is an adId, a duration of 30000 ms and a context, each encoded and comma-ended
        // by adwData, following the stream title in the same text.
        AdSdk.dispatchMetadata(new MetadataItem(null,
                "StreamTitle='Laylio FM';adwData=" + adwData("adId=break-1", "duration=30000", "ctx=" + base64("campaign=777")), 0));
        // idle runs the posted start event without moving the looper's clock.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(EventType.AD_BREAK_STARTED), types());
        assertEquals("break-1", events.get(0).getData().getAdId());

        // At 29 s of a 30 s break no end event may fire yet; the next second brings it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(29_000));
        assertEquals(List.of(EventType.AD_BREAK_STARTED), types());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertEquals(List.of(EventType.AD_BREAK_STARTED, EventType.AD_BREAK_ENDED), types());
    }

    @Test
    public void theCompanionViewLoadsTheBannerOfTheConfiguredZone() {
        // Zone 1234 must appear as the banner request's zoneid parameter.
        CompanionConfig zones = new CompanionConfig();
        zones.zoneId = "1234";
        AdSdk.setCompanionConfig(zones);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OblenoCompanionView companion = new OblenoCompanionView(activity);
        activity.setContentView(companion);
        String context = base64("campaign=777");

        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + adwData("adId=break-2", "duration=15000", "ctx=" + context), 0));
        shadowOf(getMainLooper()).idle();

        // The companion's first child is the WebView it loaded the banner into.
        Uri banner = Uri.parse(shadowOf((WebView) companion.getChildAt(0)).getLastLoadedUrl());
        // Without its query, the banner URL is the delivery path on the ad server the SDK was
        // started against.
        assertEquals(adServer.url("/www/delivery/afr.php"), banner.buildUpon().clearQuery().build().toString());
        assertEquals("1234", banner.getQueryParameter("aw_0_1st.zoneid"));
        // The ctx value from the ad break reaches the banner URL unchanged.
        assertEquals(context, banner.getQueryParameter("aw_0_1st.context"));
        // Runs past the 15 s break so that its end event fires within this test.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15_000));
    }

    @Test
    public void aCompanionWhoseFallbackFailsTooIsLeftWithoutReloadingIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OblenoCompanionView companion = new OblenoCompanionView(activity);
        activity.setContentView(companion);
        List<String> failed = new ArrayList<>();
        companion.setCompanionListener(new OblenoCompanionListener() {
            @Override
            public void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String error, String failingUrl) {
                failed.add(failingUrl);
            }
        });
        // The first URL is the page; the second is loaded only if the first fails.
        companion.loadFromRequest(adServer.url("/banner/gone.html"), adServer.url("/banner/fallback.html"));
        shadowOf(getMainLooper()).idle();

        WebView page = (WebView) companion.getChildAt(0);
        // Reports a load error for the primary URL through the WebViewClient that the companion
        // installed.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", adServer.url("/banner/gone.html"));
        shadowOf(getMainLooper()).idle();
        // The WebView is looked up again because after the error the companion's first child is
        // the one that loads the fallback.
        WebView fallback = (WebView) companion.getChildAt(0);
        assertEquals(adServer.url("/banner/fallback.html"), shadowOf(fallback).getLastLoadedUrl());
        shadowOf(fallback).getWebViewClient().onReceivedError(fallback, -2, "unreachable", adServer.url("/banner/fallback.html"));
        shadowOf(getMainLooper()).idle();
        // Both failing URLs reach the listener in order. The failed fallback WebView stays in
        // place, so no third load starts.
        assertEquals(List.of(adServer.url("/banner/gone.html"), adServer.url("/banner/fallback.html")), failed);
        assertSame(fallback, companion.getChildAt(0));
    }

    // URL parameters

    @Test
    public void liveReportingSignsTheStreamUrlUntilItIsTurnedOff() {
        // Live reporting switched on in the metadata config makes decorateUrl add a repokey
        // parameter.
        MetadataConfig live = new MetadataConfig();
        live.liveReporting = true;
        AdSdk.setMetadataConfig(live);
        String repokey = Uri.parse(AdSdk.decorateUrl(adServer.url("/stream/laylio-fm"))).getQueryParameter("repokey");
        // the time in seconds XOR-ed with the server's mask, in Base64
        long seconds = Long.parseLong(new String(Base64.getDecoder().decode(repokey), UTF_8)) ^ 0xce598f0dL;
        // The time read back from repokey must be within 5 s of now.
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) <= 5);

        // A null config switches live reporting off, and the repokey parameter goes with it.
        AdSdk.setMetadataConfig(null);
        assertNull(Uri.parse(AdSdk.decorateUrl(adServer.url("/stream/laylio-fm"))).getQueryParameter("repokey"));
    }

    // metrics

    @Test
    public void theMetricsPingFollowsTheServersRedirectToItsListeningSession() throws Exception {
        SampleData.await(() -> RemoteSettings.getInstance().metricsEnabled);
        // The server answers the first ping with a redirect, so two pings must arrive: the first
        // with no listeningSessionID and the second with one.
        adServer.setPingRedirect(true);
        int pings = adServer.hits("/metrics").size();
        startSession(adServer.url("/stream/laylio-fm"), null, null);
        try {
            List<AdServerStandIn.Hit> hits = adServer.awaitHits("/metrics", pings + 2, 10_000);
            assertNull(hits.get(pings).param("listeningSessionID"));
            assertNotNull(hits.get(pings + 1).param("listeningSessionID"));
        } finally {
            stopSession();
            // The redirect is switched off again inside finally, so later metrics tests get plain
            // answers.
            adServer.setPingRedirect(false);
        }
    }

    // metadata parsing

    @Test
    public void anAdBreakSplitOverTwoMetadataTextsStartsOnceItIsWhole() {
        AdSdk.setSessionListener(host);
        String data = adwData("adId=break-3", "duration=20000");
        // the first text ends inside the second item
        int cut = data.indexOf(',') + 5;
        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + data.substring(0, cut), 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), types());

        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + data.substring(cut), 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(EventType.AD_BREAK_STARTED), types());
        // The duration item, once joined across the two texts, is parsed as 20000 ms.
        assertEquals(20_000, events.get(0).getData().getDurationMillis());
        // Lets the first break end before the second case begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20_000));

        // the first text ends with a whole item, the second begins with its comma
        data = adwData("adId=break-8", "duration=20000");
        // Here the cut falls just before the first comma, so the first text ends with a whole item
        // but not its comma.
        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + data.substring(0, data.indexOf(',')), 0));
        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + data.substring(data.indexOf(',')), 0));
        shadowOf(getMainLooper()).idle();
        // Index 2: the first break added a start and an end event, so this break's start is the
        // third event.
        assertEquals("break-8", events.get(2).getData().getAdId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20_000));
    }

    @Test
    public void unreadableItemsAreSkippedButAnUnreadableDurationDropsTheBreak() {
        AdSdk.setSessionListener(host);
        // A duration that is not a number drops the whole break, even though its adId can be read.
        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + adwData("duration=soon", "adId=break-4"), 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), types());

        AdSdk.dispatchMetadata(new MetadataItem(null,
                "adwData=%%%," + adwData("volume=11", "adId=break-5", "duration=10000"), 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(EventType.AD_BREAK_STARTED), types());
        assertEquals("break-5", events.get(0).getData().getAdId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10_000));
    }

    // ad-break timing

    @Test
    public void longPolledMetadataWaitsForThePlayerToReachIt() throws Exception {
        // The player position that the SDK reads through the clock, held in a one-element array so
        // the test can change it while the lambda reads it.
        long[] position = {0};
        AdSdk.setSessionListener(host);
        // The first answer carries this title and the stream details.
        adServer.addMetadata(0, "StreamTitle='Laylio FM'");
        adServer.setStreamDetails(Map.of("name", "Laylio FM"));
        int polls = adServer.hits("/metadata").size();
        startSession(adServer.url("/stream/laylio-fm"), metadataListener, () -> position[0]);
        try {
            // the ad break comes while the poll after the first answer waits; the poll after
            // that one shows its answer was read
            adServer.awaitHits("/metadata", polls + 2, 10_000);
            // This break is stamped at stream position 5000 ms, while the player is still at 0.
            adServer.addMetadata(5_000, "adwData=" + adwData("adId=break-6", "duration=10000"));
            adServer.awaitHits("/metadata", polls + 3, 10_000);
            // Five seconds of looper time pass, but the position is still 0, so the break must
            // wait.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5_000));
            assertEquals(List.of(), types());
            // the stream's details come with the first answer, at once
            assertEquals(List.of(Map.of("name", "Laylio FM")), details);

            // Once the position reaches 5000 ms, the break is due at the SDK's next check.
            position[0] = 5_000;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5_000));
            assertEquals(List.of(EventType.AD_BREAK_STARTED), types());
            assertEquals("break-6", events.get(0).getData().getAdId());
        } finally {
            stopSession();
            // Clears the details so that no later session's first answer carries them.
            adServer.setStreamDetails(Map.of());
        }
    }

    @Test
    public void anUnchangedMetadataListIsHandedOnOnce() throws Exception {
        // A second server on a free port, so that its hold time and metadata do not affect the
        // shared one.
        AdServerStandIn stream = AdServerStandIn.start(0);
        stream.setHoldMillis(10_000);
        stream.addMetadata(0, "StreamTitle='Laylio Gold'");
        startSession(stream.url("/stream/laylio-gold"), metadataListener, () -> 0L);
        try {
            // the item is handed on; then a change of the live reporting alone answers the held
            // poll with the same list, twice
            stream.awaitHits("/metadata", 2, 10_000);
            shadowOf(getMainLooper()).idle();
            stream.setLiveReporting("eA==");
            stream.awaitHits("/metadata", 3, 10_000);
            shadowOf(getMainLooper()).idle();
            stream.setLiveReporting(null);
            stream.awaitHits("/metadata", 4, 10_000);
            shadowOf(getMainLooper()).idle();
            // Three answers carried the same one-item list, but the listener received its text
            // only once.
            assertEquals(List.of("StreamTitle='Laylio Gold'"), metadata);
        } finally {
            stopSession();
            stream.stop();
        }
    }

    @Test
    public void theLongPollKeepsItsPaceThroughUnchangedAnswers() throws Exception {
        int polls = adServer.hits("/metadata").size();
        startSession(adServer.url("/stream/laylio-fm"), metadataListener, null);
        try {
            // each poll after the first is held for a second and answered 304 (nothing new)
            assertEquals(polls + 4, adServer.awaitHits("/metadata", polls + 4, 5_000).size());
        } finally {
            stopSession();
        }
    }

    @Test
    public void aLongPollThatCannotReachItsServerWaitsBeforeTheNext() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        // A loopback socket on a free port; when the try ends and closes it, accept throws and the
        // thread below stops.
        try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        // Each connection is accepted, closed without an answer, then counted.
                        closing.accept().close();
                        connections.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // the session cookie comes from the stream; the long-poll goes to a server that
            // closes each connection unanswered
            MetadataConfig config = new MetadataConfig();
            config.metadataListener = metadataListener;
            AdSdk.setMetadataConfig(config);
            // The stream is read from the ad server so the session cookie is in place, while the
            // session itself is started against the closing socket.
            try (InputStream audio = new URL(AdSdk.decorateUrl(adServer.url("/stream/laylio-fm"))).openStream()) {
                audio.readAllBytes();
            }
            AdSdk.startSession("http://127.0.0.1:" + closing.getLocalPort() + "/stream/laylio-fm");
            // Fewer than ten connections in 1.5 s shows the SDK waits between failed polls instead
            // of retrying at once.
            Thread.sleep(1_500);
            assertTrue(connections.get() < 10);
        } finally {
            stopSession();
        }
    }

    @Test
    public void stoppingTheSessionEndsTheAdBreakAtOnce() {
        AdSdk.setSessionListener(host);
        // A 60 s break, so its end can only come from stopping the session.
        AdSdk.dispatchMetadata(new MetadataItem(null, "adwData=" + adwData("adId=break-7", "duration=60000"), 0));
        shadowOf(getMainLooper()).idle();

        // Stopping the session posts the end event, which the next idle delivers long before the
        // 60 s run out.
        AdSdk.stopSession();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(EventType.AD_BREAK_STARTED, EventType.AD_BREAK_ENDED), types());
    }

    private List<EventType> types() {
        List<EventType> types = new ArrayList<>();
        events.forEach(event -> types.add(event.getType()));
        return types;
    }

    /**
     * Decorates the stream URL and opens it as the player does (keeping the stream server's
     * session cookie), then starts the session; with a listener or a clock, the metadata
     * long-poll runs.
     */
    private static void startSession(String url, MetadataListener listener, Delayable clock) throws IOException {
        // The config is set before decorating, because decoration reads it; live reporting, for
        // one, adds repokey.
        MetadataConfig config = null;
        if (listener != null || clock != null) {
            config = new MetadataConfig();
            config.metadataListener = listener;
            config.player = clock;
        }
        AdSdk.setMetadataConfig(config);
        String stream = AdSdk.decorateUrl(url);
        // The whole body is read so the request completes and the server's session cookie is kept
        // before startSession runs.
        try (InputStream audio = new URL(stream).openStream()) {
            audio.readAllBytes();
        }
        AdSdk.startSession(stream);
    }

    /**
     * The config is cleared as well, so a later test's decorateUrl carries no leftover live
     * reporting and no listener.
     */
    private static void stopSession() {
        AdSdk.stopSession();
        AdSdk.setMetadataConfig(null);
    }

    /** Starts the stand-in on a fixed port, which another run on this machine may still hold for a while. */
    public static AdServerStandIn startOn(int port) throws Exception {
        // The deadline is one minute from the first try.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                return AdServerStandIn.start(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    // After the deadline, the last BindException is passed on to the caller.
                    throw e;
                }
                // Waits half a second between bind attempts.
                Thread.sleep(500);
            }
        }
    }

    /** The ad-break items as the stream carries them: each Base64 and ended by a comma. */
    static String adwData(String... items) {
        // For items a and b this gives base64(a) + "," + base64(b) + ","; every item, the last one
        // included, ends with a comma.
        StringBuilder data = new StringBuilder();
        for (String item : items) {
            data.append(base64(item)).append(',');
        }
        return data.toString();
    }

    static String base64(String text) {
        // Encodes the UTF-8 bytes with the standard Base64 alphabet and padding.
        return Base64.getEncoder().encodeToString(text.getBytes(UTF_8));
    }
}
