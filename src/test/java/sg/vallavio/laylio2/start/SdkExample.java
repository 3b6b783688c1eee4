package sg.vallavio.laylio2.start;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.AdSdkStartTest;
import com.obleno.sdk.MetadataConfig;
import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.ads.AdMetadata;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import stubs.adserver.AdServerStandIn;

/**
 * The README's SDK example (tools/sdk-example.sh): the ad SDK's host part and no more, in Robolectric.
 * The app's AdSdk.init reaches the ad server stand-in on 127.0.0.1 through the app's settings; the
 * example sets a session listener that prints each event, and a MetadataConfig with live reporting
 * and a player clock that runs in real time from the session's start, opens a stream on the
 * stand-in, starts the session and prints each request that reaches the stand-in. Standard input,
 * one item a line: START_MS TEXT adds a stream metadata item (a title, or an ad break's adwData),
 * live-reporting FILE gives the stand-in that VAST file as the session's live reporting. When the
 * input ends it runs on for -Dexample.seconds (default 30), then stops the session. Each line
 * printed starts with its time on the player clock.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /** The ad server's port in the app's settings (obleno_server_host). */
    private static final int AD_SERVER_PORT = 8766;
    private static AdServerStandIn adServer;
    /** Held here, as the SDK holds its session listener weakly. */
    private final SdkEvent.SessionListener listener = this::print;
    /**
     * Set just before startSession; the player clock and every printed time count from it.
     */
    private long sessionStart;
    private int hits;

    /**
     * Runs the test without a JUnit runner for the script: it prints each failure's trace and
     * exits 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(SdkExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The stand-in runs before the app's process starts, as the app's AdSdk.init loads the SDK's configuration from it. */
    @BeforeClass
    public static void startAdServer() throws Exception {
        adServer = AdSdkStartTest.startOn(AD_SERVER_PORT);
        adServer.setConfig("laylio2", Files.readString(Paths.get("stubs/backend/obleno/sdk/laylio2.xml")).replace("${origin}", adServer.getOrigin()));
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.stop();
    }

    @Test
    public void run() throws Exception {
        AdSdk.setSessionListener(listener);
        MetadataConfig config = new MetadataConfig();
        config.liveReporting = true;
        // Milliseconds since sessionStart: 2500 ms after the start, the player is at 2500.
        config.player = () -> System.currentTimeMillis() - sessionStart;
        AdSdk.setMetadataConfig(config);
        String stream = AdSdk.decorateUrl(adServer.url("/stream/example"));
        // the player opens the stream, which gives the session's cookie
        try (InputStream audio = new URL(stream).openStream()) {
            audio.readAllBytes();
        }
        sessionStart = System.currentTimeMillis();
        AdSdk.startSession(stream);

        // Input is read on its own thread, so the loop below keeps the main looper running; the
        // thread ends when standard input ends.
        Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(SdkExample::add));
        input.start();
        long end = Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            // idleFor moves Robolectric's main looper on by 100 ms, and the sleep keeps real time
            // in step, since the player clock is wall time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            printHits();
            // end is set once, when input has ended: with -Dexample.seconds=10 the loop stops 10
            // 000 ms later.
            if (end == Long.MAX_VALUE && !input.isAlive()) {
                end = System.currentTimeMillis() + 1000 * Long.getLong("example.seconds", 30);
            }
        }
        AdSdk.stopSession();
        // Runs the main-thread work left after the stop, before the last hits are printed.
        shadowOf(getMainLooper()).idle();
        printHits();
    }

    /** Hands an item of standard input to the stand-in. */
    private static void add(String line) {
        // There are at most two words, so a metadata text keeps its spaces: "1500 Top of the hour"
        // gives 1500 and "Top of the hour".
        String[] words = line.trim().split("\\s+", 2);
        try {
            if (words.length == 2 && words[0].equals("live-reporting")) {
                String vast = Files.readString(Paths.get(words[1])).replace("${origin}", adServer.getOrigin());
                adServer.setLiveReporting(Base64.getEncoder().encodeToString(vast.getBytes(UTF_8)));
            } else if (words.length == 2 && words[0].matches("\\d+")) {
                adServer.addMetadata(Long.parseLong(words[0]), words[1]);
            } else if (!line.isBlank()) {
                System.out.println("input: START_MS TEXT or live-reporting FILE");
            }
        } catch (IOException e) {
            System.out.println("input: " + e);
        }
    }

    private void print(SdkEvent event) {
        AdMetadata ad = event.getData();
        String data = ad == null ? "" : " adId=" + ad.getAdId() + " duration=" + ad.getDurationMillis() + " ctx=" + ad.getOblenoContext();
        print(System.currentTimeMillis(), "event " + event.getType() + data);
    }

    private void printHits() {
        List<AdServerStandIn.Hit> all = adServer.hits();
        for (; hits < all.size(); hits++) {
            print(all.get(hits).timeMillis, "ad server: " + all.get(hits));
        }
    }

    private void print(long time, String text) {
        // A time 2340 ms after sessionStart prints as "   2.3 s  " before the text.
        System.out.printf("%6.1f s  %s%n", (time - sessionStart) / 1000.0, text);
    }
}
