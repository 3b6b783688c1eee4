package sg.vallavio.laylio2.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.FacebookSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sg.vallavio.ProcessStart;
import stubs.adserver.AdServerStandIn;
import stubs.backend.BackendServer;

/**
 * The README's start command (tools/start.sh): starts the app from its launcher in Robolectric, with
 * the stand-ins on 127.0.0.1 serving the sample data, and plays the system's part and no more: it runs the
 * services that the app starts, opens the activities that it starts, delivers due alarms, plays
 * video views and loads the pages of web views, prints
 * each screen shown (activity, visible texts, view ids) and toast, saves it as a PNG under
 * target/screens, prints the requests that reach the ad server, and reads commands from standard
 * input until it ends: tap ID|TEXT, type ID TEXT, back, wait SECONDS, clock HH:MM (moves the time
 * by which alarms come forward to that time of day), shake (a shake of the device's motion sensor).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
    /** The ad server's port in the app's settings (obleno_server_host). */
    private static final int AD_SERVER_PORT = 8766;
    /** The direct selection of the interactive ad that the sample stream of Laylio Gold names. */
    private static final String INTERACTIVE_AD = "stubs/backend/obleno/vast/interactive.xml";
    /** The SDK's remote configuration (obleno_config_name). */
    private static final String SDK_CONFIG = "stubs/backend/obleno/sdk/laylio2.xml";
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<Service> services = new ArrayList<>();
    private final Map<VideoView, Long> videoStarts = new HashMap<>();
    private final Map<WebView, String> webPages = new WeakHashMap<>();
    private int screens;
    private String lastScreen = "";
    private static BackendServer backend;
    private static AdServerStandIn adServer;
    private int adServerHits;
    private Toast lastToast;
    private long sensorTime;
    private long clockOffset;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartCommand.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The servers run before the app's process starts, as the app's start loads the SDK's configuration. */
    @BeforeClass
    public static void startServers() throws IOException {
        backend = BackendServer.start(Paths.get("stubs/backend"), BackendServer.DEFAULT_PORT);
        adServer = AdServerStandIn.start(AD_SERVER_PORT);
        adServer.setVast("/www/delivery/direct.xml", Paths.get(INTERACTIVE_AD));
        adServer.setConfig("laylio2", Files.readString(Paths.get(SDK_CONFIG)).replace("${origin}", adServer.getOrigin()));
    }

    @AfterClass
    public static void stopServers() {
        adServer.stop();
        backend.stop();
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.log") != null) {
            ShadowLog.stream = System.out;
            // Facebook's SDK logs the App Events that the app sends
            FacebookSdk.setIsDebugEnabled(true);
        }
        ProcessStart.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo main = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, main.activityInfo.name);
        open(launcher);
        settle();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            command(line);
            settle();
        }
    }

    /**
     * The system's media engine for video views, which Robolectric doesn't play: a started video
     * whose URL answers ends after three seconds, one whose URL doesn't fails.
     */
    private void playVideos(View view) {
        if (view instanceof VideoView && view.isShown()) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getCurrentVideoState() != ShadowVideoView.START) {
                videoStarts.remove(view);
            } else if (!videoStarts.containsKey(view)) {
                videoStarts.put((VideoView) view, SystemClock.uptimeMillis());
            } else if (SystemClock.uptimeMillis() - videoStarts.get(view) >= 3000) {
                videoStarts.remove(view);
                if (fetch(video.getVideoURIString(), "HEAD")) {
                    video.getOnCompletionListener().onCompletion(null);
                } else {
                    video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Whether the URL answers 200 to the method. */
    private static boolean fetch(String url, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return ok;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The system's web engine for web views, which Robolectric doesn't run: each page loaded into a
     * web view, shown or not, is fetched and, when it answers, reported started, finished and
     * fully loaded to the view's clients; its HTML is not run.
     */
    private void loadWebPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("http") && !url.equals(webPages.put(web, url))) {
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                }
                if (fetch(url, "GET")) {
                    if (client != null) {
                        client.onPageFinished(web, url);
                    }
                    if (shadowOf(web).getWebChromeClient() != null) {
                        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadWebPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void command(String line) {
        String[] words = line.split("\\s+", 3);
        View root = current().getWindow().getDecorView();
        switch (words[0]) {
            case "tap": {
                View view = find(root, line.substring(4).trim());
                if (view == null) {
                    System.out.println("no view " + line.substring(4).trim());
                } else {
                    // a touch lands on the innermost clickable view around the one named
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
                break;
            }
            case "type": {
                View view = find(root, words[1]);
                if (view instanceof EditText) {
                    ((EditText) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("no field " + words[1]);
                }
                break;
            }
            case "back":
                current().onBackPressed();
                break;
            case "wait":
                waitFor(Duration.ofSeconds(Long.parseLong(words[1])));
                break;
            case "clock": {
                ZonedDateTime now = clock();
                ZonedDateTime time = now.with(LocalTime.parse(words[1]));
                clockOffset += Duration.between(now, time.isAfter(now) ? time : time.plusDays(1)).toMillis();
                System.out.println("clock " + clock());
                break;
            }
            case "shake": {
                SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
                Sensor motion = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                // six readings of 20 m/s², 50 ms apart
                for (int i = 0; i < 6; i++) {
                    sensorTime += 50_000_000L;
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(motion).setValues(new float[]{0, 0, 20}).setTimestamp(sensorTime).build());
                }
                break;
            }
            default:
                System.out.println("commands: tap ID|TEXT, type ID TEXT, back, wait SECONDS, clock HH:MM, shake");
        }
    }

    /** Lets the app run until nothing is left to do, doing the system's part, then shows the screen. */
    private void settle() throws IOException {
        for (int round = 0; round < 50; round++) {
            boolean busy = false;
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                pause(20);
            }
            if (!activities.isEmpty()) {
                loadWebPages(current().getWindow().getDecorView());
            }
            busy |= runStartedServices();
            busy |= openStartedActivities();
            busy |= deliverDueAlarms();
            busy |= closeFinishedActivities();
            if (!busy) {
                break;
            }
        }
        if (!activities.isEmpty()) {
            show(current());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<AdServerStandIn.Hit> hits = adServer.hits();
        for (; adServerHits < hits.size(); adServerHits++) {
            System.out.println("ad server: " + hits.get(adServerHits));
        }
    }

    /** The time by which alarms come: the machine's, moved forward by the clock command. */
    private ZonedDateTime clock() {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffset), ZoneId.systemDefault());
    }

    private void waitFor(Duration duration) {
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(100);
            if (!activities.isEmpty()) {
                playVideos(current().getWindow().getDecorView());
                loadWebPages(current().getWindow().getDecorView());
            }
        }
    }

    private Activity current() {
        return activities.peek().get();
    }

    private void open(Intent intent) throws IOException {
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!activities.isEmpty()) {
            activities.peek().pause().stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (!activities.isEmpty() && activities.peek().get().getClass() == activityClass) {
                activities.pop().destroy();
            }
        }
        activities.push(Robolectric.buildActivity(activityClass, intent).setup());
    }

    private boolean openStartedActivities() throws IOException {
        boolean opened = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Intent next;
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("intent for another app: " + next);
                    continue;
                }
                open(next);
                opened = true;
            }
        }
        return opened;
    }

    private boolean closeFinishedActivities() {
        boolean closed = false;
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
            closed = true;
        }
        return closed;
    }

    private boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("service intent with no component: " + intent);
                continue;
            }
            try {
                Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(serviceClass)) {
                    Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    services.add(Robolectric.buildService(serviceClass, intent).create().startCommand(0, services.size()).get());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ran = true;
        }
        return ran;
    }

    private boolean deliverDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        boolean delivered = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            long now = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            now += clockOffset;
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
                delivered = true;
            }
        }
        return delivered;
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(root, screen, "  ");
        if (screen.toString().equals(lastScreen)) {
            return;
        }
        lastScreen = screen.toString();
        System.out.print(screen);
        Path dir = Paths.get("target/screens");
        Files.createDirectories(dir);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            Path png = dir.resolve(String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
            try (OutputStream out = new FileOutputStream(png.toFile())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (saved " + png + ")");
        }
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? idName(view) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (id != null || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        int idPackage = view.getId() >>> 24;
        if (idPackage != 0x7f && idPackage != 0x01) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A shown view whose id name or text is the given one. */
    private static View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (idOrText.equals(view.getId() > 0 ? idName(view) : null)
                || (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(idOrText))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
