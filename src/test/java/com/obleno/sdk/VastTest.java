package com.obleno.sdk;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obleno.sdk.core.format.AdFormat;
import com.obleno.sdk.listeners.MultiLoadCallback;
import com.obleno.sdk.model.AdDataImpl;
import com.obleno.sdk.model.AdRequestParams;
import com.obleno.sdk.model.Config;
import com.obleno.sdk.model.DirectAdRequest;
import com.obleno.sdk.request.AdRequestManager;
import com.obleno.sdk.vast.VastAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import sg.vallavio.SampleData;
import stubs.adserver.AdServerStandIn;

/**
 * VAST ads: requests and their answers through the SDK's ad loader, the pixels they send, and the
 * impression queue that keeps live-reported impressions until the ad server has them.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest {
    /**
     * Fixture path, relative to the working directory; it still holds a ${origin} placeholder,
     * which the live reporting test replaces itself before using the XML.
     */
    private static final Path INLINE = Paths.get("stubs/backend/obleno/vast/inline.xml");
    /** The proxy port of the SDK's VAST fetcher (Config.proxyHost). */
    private static final int FETCH_PROXY_PORT = 8888;
    private AdServerStandIn adServer;

    @Before
    public void startAdServer() throws IOException {
        adServer = AdServerStandIn.start(0);
    }

    @After
    public void stopAdServer() {
        adServer.stop();
    }

    @Test
    public void anAdRequestComesBackThroughTheCallback() {
        adServer.setVast("/vast/inline.xml", INLINE);
        DirectAdRequest request = new DirectAdRequest();
        request.adUrl = adServer.url("/vast/inline.xml");

        // Blocks until the loader calls back; an error and a list of ads are checked separately
        // because either callback may arrive.
        Result result = load(request);
        assertNull(result.error);
        assertEquals(1, result.ads.size());
        // The cast reaches the position and tracking dispatcher, which the VastAd type does not
        // expose.
        AdDataImpl ad = (AdDataImpl) result.ads.get(0);
        // the position of the ad server's extension
        assertEquals(5, ad.position);
        assertEquals(adServer.url("/pixel/impression?ad=sample-inline"), ad.dispatcher.trackingModel.events.get(0).getBaseUrl());
    }

    @Test
    public void liveReportedImpressionsReachTheAdServerWhenThePlayerGetsThere() throws Exception {
        String vast = new String(Files.readAllBytes(INLINE), UTF_8).replace("${origin}", adServer.getOrigin());
        adServer.setLiveReporting(Base64.getEncoder().encodeToString(vast.getBytes(UTF_8)));
        // A one-element array lets the player lambda read a position the test changes later; the
        // value is in milliseconds.
        long[] position = {0};
        MetadataConfig live = new MetadataConfig();
        live.liveReporting = true;
        live.player = () -> position[0];
        AdSdk.setMetadataConfig(live);
        String stream = AdSdk.decorateUrl(adServer.url("/stream/laylio-fm"));
        try (InputStream audio = new URL(stream).openStream()) {
            audio.readAllBytes();
        }
        AdSdk.startSession(stream);
        try {
            // the poll after the first answer
            adServer.awaitHits("/metadata", 2, 10_000);
            // With the player still at 0 ms, five seconds of main-looper time pass and no
            // impression may be sent.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5_000));
            assertEquals(0, adServer.hits("/pixel/impression").size());

            // the ad's position: 5 s
            position[0] = 5_000;
            // The ad's Position extension is in seconds, so 5 s matches a player position of 5 ×
            // 1000 = 5000 ms; only now should the impression pixel fire.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5_000));
            assertEquals("sample-inline", adServer.awaitHits("/pixel/impression", 1, 10_000).get(0).param("ad"));
        } finally {
            // The session and the global metadata config are reset even on failure, so later tests
            // do not run with live reporting on.
            AdSdk.stopSession();
            AdSdk.setMetadataConfig(null);
        }
    }

    // pixels and the impression queue

    @Test
    public void aNoAdAnswerSendsItsErrorPixelAndEndsInAnError() throws Exception {
        adServer.setVast("/daast/none.xml", xmlFile("<DAAST version=\"1.0\"><Error>${origin}/pixel/error?reason=no-ad</Error></DAAST>"));
        DirectAdRequest request = new DirectAdRequest();
        request.adUrl = adServer.url("/daast/none.xml");

        assertNotNull(load(request).error);
        AdServerStandIn.Hit pixel = adServer.awaitHits("/pixel/error", 1, 10_000).get(0);
        assertEquals("no-ad", pixel.param("reason"));
        // The SDK adds its own version to the error pixel under the same aw_0_1st prefix it uses
        // for ad requests.
        assertEquals(AdSdk.getVersion(), pixel.param("aw_0_1st.version"));
    }

    @Test
    public void anImpressionIsKeptUntilTheAdServerTakesIt() throws Exception {
        // The port is kept so the restarted server answers the URL queued below, which was built
        // from it.
        int port = adServer.getPort();
        String impression = adServer.url("/pixel/impression?ad=queued");
        // Stopping the server first makes the first delivery attempt fail, so the impression must
        // stay queued.
        adServer.stop();
        AdSdk.getImpressionManager().add(List.of(impression));
        // The queue is persisted as JSON under the app's files directory; waiting on its content
        // proves the entry was written.
        File queue = new File(AdSdk.getController().context.getFilesDir(), "obleno/impressionQueue.json");
        SampleData.await(() -> read(queue).contains("queued"));
        // its first attempt fails
        Thread.sleep(300);

        // Restarting on the same port makes the stored URL reachable again; the retry must then
        // send it and remove it from the file.
        adServer = AdSdkStartTest.startOn(port);
        assertEquals("queued", adServer.awaitHits("/pixel/impression", 1, 10_000).get(0).param("ad"));
        SampleData.await(() -> !read(queue).contains("queued"));
    }

    // requests

    @Test
    public void aRequestWhoseAnswerFailsEndsInAnError() throws IOException {
        adServer.setVast("/vast/gone.xml", Paths.get("stubs/backend/obleno/vast/gone.xml"));
        // Truncated XML, so parsing fails rather than the server.
        adServer.setVast("/vast/broken.xml", xmlFile("<VAST version=\"2.0\"><Ad>"));
        DirectAdRequest gone = new DirectAdRequest();
        gone.adUrl = adServer.url("/vast/gone.xml");
        DirectAdRequest broken = new DirectAdRequest();
        broken.adUrl = adServer.url("/vast/broken.xml");

        assertNotNull(load(gone).error);
        assertNotNull(load(broken).error);
    }

    @Test
    public void theAdRequestFollowsTheFormatAndVersionAsked() throws Exception {
        AdServerStandIn proxy = oblenoServerBehindProxy();
        try {
            // request() sets only the referrer; each case adds zone, duration and version.
            AdRequestParams vast2 = request();
            vast2.zoneId = "77";
            vast2.duration = 30;
            assertNull(load(vast2).error);
            // With no version set, the request goes to the VAST 2 delivery path with reqtype
            // AdsSetup and protocol version 2.0.
            AdServerStandIn.Hit hit = proxy.hits("/www/delivery/swfIndex.php").get(0);
            assertEquals("AdsSetup", hit.param("aw_0_1st.reqtype"));
            assertEquals("2.0", hit.param("aw_0_1st.protocolversion"));
            assertEquals("77", hit.param("aw_0_1st.zoneid"));
            assertEquals("30", hit.param("aw_0_1st.duration"));
            assertEquals("http://laylio.example/player", hit.param("aw_0_1st.referrer"));
            assertNotNull(hit.param("aw_0_1st.sessionid"));
            assertEquals(AdSdk.getVersion(), hit.param("aw_0_1st.version"));

            AdRequestParams vast4 = request();
            // Version 4.0 moves the zone into the path, /vast/4.0/request/77, and sends the
            // duration as maxduration instead.
            vast4.vastVersion = "4.0";
            vast4.zoneId = "77";
            vast4.duration = 30;
            assertNull(load(vast4).error);
            assertEquals("30", proxy.hits("/vast/4.0/request/77").get(0).param("aw_0_1st.maxduration"));

            // a zone id left empty at run time gives way to the zone alias
            AdRequestParams vast4Alias = request();
            vast4Alias.vastVersion = "4.0";
            // new String() gives an empty zone id that is not the compile-time literal; the
            // request then has no zone segment and carries zonealias.
            vast4Alias.zoneId = new String();
            vast4Alias.zoneAlias = "evening";
            assertNull(load(vast4Alias).error);
            // Index 1 plus the path check picks the alias request rather than the earlier request
            // for zone 77.
            hit = proxy.hits("/vast/4.0/request").get(1);
            assertEquals("/vast/4.0/request", hit.path);
            assertEquals("evening", hit.param("aw_0_1st.zonealias"));

            AdRequestParams daast = request();
            // DAAST uses /daastIndex with reqtype AdRequest; only the request is checked, not the
            // load result.
            daast.format = AdFormat.DAAST;
            daast.zoneId = new String();
            daast.zoneAlias = "morning";
            load(daast);
            hit = proxy.hits("/daastIndex").get(0);
            assertEquals("AdRequest", hit.param("aw_0_1st.reqtype"));
            assertEquals("morning", hit.param("aw_0_1st.zonealias"));
        } finally {
            closeProxy(proxy);
        }
    }

    @Test
    public void anAdRequestWithoutReferrerOrZoneIsNotSent() throws Exception {
        AdServerStandIn proxy = oblenoServerBehindProxy();
        try {
            AdRequestParams noReferrer = request();
            // Without a referrer, or with no zone id or alias set, the loader must fail before
            // contacting the server, so the proxy records no hits.
            noReferrer.referrer = null;
            noReferrer.zoneId = "77";
            AdRequestParams noZone = request();

            assertNotNull(load(noReferrer).error);
            assertNotNull(load(noZone).error);
            assertEquals(List.of(), proxy.hits());
        } finally {
            closeProxy(proxy);
        }
    }

    // the parser

    @Test
    public void vastTwoToFourAndDaastGiveAdsButOtherDocumentsNone() {
        // The closing tag is the root's first word, e.g. VAST version="2.0" closes with </VAST>.
        for (String root : new String[]{"VAST version=\"2.0\"", "VAST version=\"3.0\"", "VAST version=\"4.0\"", "VAST version=\"4.1\"", "DAAST version=\"1.0\""}) {
            assertEquals(root, 1, parse("<" + root + ">" + inline("a", 1) + "</" + root.split(" ")[0] + ">").size());
        }
        // Unknown root elements yield null, not an empty list.
        assertNull(parse("<template>" + inline("a", 1) + "</template>"));
        assertNull(parse("<Ads>" + inline("a", 1) + "</Ads>"));
    }

    @Test
    public void eachAdOfTheDocumentBecomesAnAdInItsOrder() {
        // Ads keep document order; positions 1 and 2 come from each ad's AdServer extension.
        List<VastAd> ads = parse("<VAST version=\"2.0\">" + inline("a", 1) + inline("b", 2) + "</VAST>");
        assertEquals(2, ads.size());
        assertEquals(1, ((AdDataImpl) ads.get(0)).position);
        assertEquals(2, ((AdDataImpl) ads.get(1)).position);
    }

    @Test
    public void missingElementsLeaveTheirDefaultsOrNoAd() {
        // A document with no Ad, or an Ad without InLine, yields null.
        assertNull(parse("<VAST version=\"2.0\"></VAST>"));
        assertNull(parse("<VAST version=\"2.0\"><Ad id=\"a\"/></VAST>"));

        // An InLine with only AdSystem still gives an ad: position defaults to -1, with no
        // tracking events and no interactive info.
        AdDataImpl bare = (AdDataImpl) parse("<VAST version=\"2.0\"><Ad id=\"a\"><InLine><AdSystem>x</AdSystem></InLine></Ad></VAST>").get(0);
        assertEquals(-1, bare.position);
        assertEquals(List.of(), bare.dispatcher.trackingModel.events);
        assertNull(bare.interactiveInfo);
    }

    @Test
    public void anAdWhoseParametersHoldAPlainPercentSignIsStillAnAd() {
        // The skip offset "50%" inside the AdParameters JSON must not make parsing fail.
        assertEquals(1, parse("<VAST version=\"2.0\"><Ad id=\"a\"><InLine><AdSystem>x</AdSystem>"
                + "<AdParameters>{\"skipOffsetInMillis\":\"50%\"}</AdParameters></InLine></Ad></VAST>").size());
    }

    /** An inline ad with one impression, at a position in seconds. */
    private static String inline(String id, int position) {
        // The position sits in an Extension of type AdServer, where the parser reads it.
        return "<Ad id=\"" + id + "\"><InLine><AdSystem>Obleno</AdSystem><Impression>http://pixels.example/" + id + "</Impression>"
                + "<Extensions><Extension type=\"AdServer\"><Position>" + position + "</Position></Extension></Extensions></InLine></Ad>";
    }

    private static List<VastAd> parse(String xml) {
        // The parser is reached through the AdRequestManager cast, which exposes parseAds; ads are
        // parsed in client-side mode.
        return ((AdRequestManager) AdSdk.getAdParser()).parseAds(new ByteArrayInputStream(xml.getBytes(UTF_8)), Ad.AdMode.CLIENT_SIDE);
    }

    private static AdRequestParams request() {
        AdRequestParams params = new AdRequestParams();
        params.referrer = "http://laylio.example/player";
        return params;
    }

    /**
     * The SDK builds ad requests only for an Obleno host; they go through the fetcher's proxy,
     * the stand-in, which answers every request path with the inline ad.
     */
    private AdServerStandIn oblenoServerBehindProxy() throws Exception {
        // The proxy must sit on the fetcher's fixed proxy port, and each request path it should
        // answer is registered with the inline ad.
        AdServerStandIn proxy = AdSdkStartTest.startOn(FETCH_PROXY_PORT);
        for (String path : new String[]{"/www/delivery/swfIndex.php", "/vast/4.0/request/77", "/vast/4.0/request", "/daastIndex"}) {
            proxy.setVast(path, INLINE);
        }
        // Only the host part is kept, since getHost includes the port.
        Config.proxyHost = proxy.getHost().split(":")[0];
        // Saved so closeProxy can restore the configured host afterwards.
        proxyHost = AdSdk.getConfig().host;
        // never resolved: the proxy takes the request
        AdSdk.getConfig().host = "ads.obleno.com.invalid";
        return proxy;
    }

    /**
     * Set only by oblenoServerBehindProxy; closeProxy reads it, so it must follow that call.
     */
    private String proxyHost;

    private void closeProxy(AdServerStandIn proxy) {
        AdSdk.getConfig().host = proxyHost;
        Config.proxyHost = null;
        proxy.stop();
    }

    /**
     * Each callback fills one field; the other stays null.
     */
    private static final class Result {
        List<VastAd> ads;
        AdError error;
    }

    /** Requests through the SDK's ad loader, as the interactive ads do, and waits for its answer. */
    private static Result load(AdRequestParams request) {
        Result result = new Result();
        // A one-element array lets the anonymous callback set a flag that await polls.
        boolean[] done = {false};
        AdSdk.getAdLoader().request(request, new MultiLoadCallback() {
            @Override
            public void onError(AdError error) {
                result.error = error;
                done[0] = true;
            }

            @Override
            public void onLoaded(ArrayList<VastAd> ads) {
                result.ads = ads;
                done[0] = true;
            }
        });
        SampleData.await(() -> done[0]);
        return result;
    }

    private static Path xmlFile(String xml) throws IOException {
        Path file = Files.createTempFile("vast", ".xml");
        // Temporary files are removed when the JVM exits; the written path is returned for
        // setVast.
        file.toFile().deleteOnExit();
        return Files.write(file, xml.getBytes(UTF_8));
    }

    /**
     * A read error, such as a queue file not yet created, returns no text, so await conditions
     * keep checking instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
