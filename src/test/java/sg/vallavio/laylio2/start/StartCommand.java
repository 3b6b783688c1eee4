package sg.vallavio.laylio2.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookSignInStandIn;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sg.vallavio.ProcessStart;
import stubs.adserver.AdServerStandIn;
import stubs.backend.BackendServer;
import stubs.gesture.GestureServiceStandIn;

/**
 * The README's start command (tools/start.sh): starts the app from its launcher in Robolectric, with
 * the stand-ins on 127.0.0.1 serving the sample data, and plays the system's part and no more: it runs the
 * services that the app starts, opens the activities that it starts and hands their results back,
 * delivers due alarms, plays video views and media players, loads the pages of web views, asks the
 * permissions that the app requests, answers Facebook's sign-in (FacebookSignInStandIn), holds the
 * apps of a phone that the app looks for, runs the gesture service (GestureServiceStandIn), prints
 * each screen and dialog shown (activity, visible texts, view ids) and toast, saves it as a PNG under
 * target/screens, prints the requests that reach the ad server and the shakes that the gesture service
 * recognises, and reads commands from standard
 * input until it ends or the app closes: tap ID|TEXT, type ID TEXT, back, wait SECONDS, clock HH:MM (moves the time
 * by which alarms come forward to that time of day), shake (a shake of the device's motion sensor),
 * say TEXT (TEXT recognised by the device's speech recognizer).
 * The screen is tall enough for the sample data's lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1280dp")
public class StartCommand {
    /** The ad server's port in the app's settings (obleno_server_host). */
    private static final int AD_SERVER_PORT = 8766;
    /** The gesture service's port, which a remote configuration's service-endpoint-url names (ws://127.0.0.1:8767/). */
    private static final int GESTURE_SERVICE_PORT = 8767;
    /** The direct selection of the interactive ad that the sample stream of Laylio Gold names. */
    private static final String INTERACTIVE_AD = "stubs/backend/obleno/vast/interactive.xml";
    /** The SDK's remote configuration (obleno_config_name). */
    private static final String SDK_CONFIG = "stubs/backend/obleno/sdk/laylio2.xml";
    /** The system's permission prompt, which Activity.requestPermissions starts for a result. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * The permission prompt's intent carries the permission names, and its result returns them
     * with one grant result for each name.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** How long the media player plays a source that answers. */
    private static final int MEDIA_MILLIS = 5000;
    /**
     * The activity stack, with the top at the head (push, peek, pop).
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Each service started here. The list's size is the start id of the next one.
     */
    private final List<Service> services = new ArrayList<>();
    /** The activities started for a result, each with the request that started it. */
    private final Map<Activity, Request> resultsTo = new HashMap<>();
    /**
     * Prompts in the order they were asked; a tap on Allow or Deny answers the oldest.
     */
    private final Deque<Request> permissionPrompts = new ArrayDeque<>();
    /**
     * When each playing video view started, on the uptime clock that the looper's idling moves.
     */
    private final Map<VideoView, Long> videoStarts = new HashMap<>();
    /**
     * The last URL reported for each web view. The keys are weak, so a discarded view's entry
     * goes.
     */
    private final Map<WebView, String> webPages = new WeakHashMap<>();
    /**
     * Numbers the saved PNGs.
     */
    private int screens;
    /**
     * An unchanged screen is neither printed nor saved again.
     */
    private String lastScreen = "";
    private static BackendServer backend;
    private static AdServerStandIn adServer;
    private static GestureServiceStandIn gestureService;
    private int adServerHits;
    private int gestureServiceShakes;
    private Toast lastToast;
    /**
     * Nanosecond timestamp of the last shake reading. It only grows, so the readings of successive
     * shakes stay in order.
     */
    private long sensorTime;
    /**
     * Milliseconds added to the machine's time for alarms and the clock command; it only grows.
     */
    private long clockOffset;

    /** An activity's request to start another for a result, and the activity that asked. */
    private record Request(Activity caller, Intent intent) {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartCommand.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The servers run before the app's process starts, as the app's start loads the SDK's configuration. */
    @BeforeClass
    public static void startServers() throws IOException, InterruptedException {
        backend = BackendServer.start(Paths.get("stubs/backend"), BackendServer.DEFAULT_PORT);
        adServer = AdServerStandIn.start(AD_SERVER_PORT);
        // The ad server answers the direct selection with the interactive ad.
        adServer.setVast("/www/delivery/direct.xml", Paths.get(INTERACTIVE_AD));
        adServer.setConfig("laylio2", Files.readString(Paths.get(SDK_CONFIG)).replace("${origin}", adServer.getOrigin()));
        gestureService = GestureServiceStandIn.start(GESTURE_SERVICE_PORT);
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        gestureService.stop();
        adServer.stop();
        backend.stop();
    }

    @Test
    public void run() throws Exception {
        // -Dstart.log with any value sends Android's log to standard output.
        if (System.getProperty("start.log") != null) {
            ShadowLog.stream = System.out;
            // Facebook's SDK logs the App Events that the app sends
            FacebookSdk.setIsDebugEnabled(true);
        }
        ProcessStart.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        installApps(context.getPackageManager());
        // the system's media player: a source that answers plays, one that doesn't fails
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The player's source as the string that the app set.
            String uri = ReflectionHelpers.getField(source, "dataSource");
            // A web source must answer 200; any other source must be an existing file.
            boolean answers = uri.startsWith("http") ? fetch(uri) : new File(Uri.parse(uri).getPath()).isFile();
            // the player takes no source without media
            return answers ? new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0) : null;
        });
        // A linear acceleration sensor, so the app finds one and shake has a sensor to report.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first launcher activity of the app's own package.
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
            if (activities.isEmpty()) {
                System.out.println("the app closed");
                return;
            }
        }
    }

    /**
     * The apps of a phone that the app's code looks for: the YouTube app, and apps that handle mail,
     * calls, maps and web links (and files on the web).
     */
    private static void installApps(PackageManager packageManager) {
        ShadowPackageManager packages = shadowOf(packageManager);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        IntentFilter web = filter(Intent.ACTION_VIEW, "http", "https");
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        IntentFilter webFiles = new IntentFilter(web);
        try {
            webFiles.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        Map<String, List<IntentFilter>> apps = Map.of(
                "com.google.android.youtube", List.of(launcher),
                "com.android.email", List.of(filter(Intent.ACTION_SENDTO, "mailto")),
                "com.android.dialer", List.of(filter(Intent.ACTION_DIAL, "tel"), filter(Intent.ACTION_CALL, "tel")),
                "com.google.android.apps.maps", List.of(filter(Intent.ACTION_VIEW, "geo", "google.navigation")),
                "com.android.browser", List.of(web, webFiles));
        apps.forEach((app, filters) -> {
            // Each app gets a single activity, named by its package plus ".MainActivity".
            ComponentName activity = new ComponentName(app, app + ".MainActivity");
            packages.addActivityIfNotPresent(activity);
            filters.forEach(filter -> packages.addIntentFilterForActivity(activity, filter));
        });
    }

    private static IntentFilter filter(String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        // An implicit startActivity matches only filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Arrays.stream(schemes).forEach(filter::addDataScheme);
        return filter;
    }

    /**
     * The system's media engine for video views, which Robolectric doesn't play: a started video
     * whose URL answers ends after three seconds, one whose URL doesn't fails.
     */
    private void playVideos(View view) {
        if (view instanceof VideoView && view.isShown()) {
            ShadowVideoView video = shadowOf((VideoView) view);
            // A video that left START loses its start time, so a restart counts three seconds
            // afresh.
            if (video.getCurrentVideoState() != ShadowVideoView.START) {
                videoStarts.remove(view);
            } else if (!videoStarts.containsKey(view)) {
                videoStarts.put((VideoView) view, SystemClock.uptimeMillis());
            } else if (SystemClock.uptimeMillis() - videoStarts.get(view) >= 3000) {
                videoStarts.remove(view);
                if (fetch(video.getVideoURIString())) {
                    // The listeners get null, as no media player stands behind the view.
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

    /** Whether the URL answers 200. */
    private static boolean fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any other code, or a failure to connect, counts as not answering.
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
            // put returns the URL reported before, so a load is reported only when its URL
            // changes. A page that fails is recorded too and is not fetched again.
            if (url != null && url.startsWith("http") && !url.equals(webPages.put(web, url))) {
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                }
                if (fetch(url)) {
                    if (client != null) {
                        client.onPageFinished(web, url);
                    }
                    if (shadowOf(web).getWebChromeClient() != null) {
                        // Progress 100 means fully loaded.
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
        switch (words[0]) {
            case "tap": {
                // Everything after "tap", so a text with spaces stays whole.
                String name = line.substring(4).trim();
                // Allow and Deny answer a prompt only while one waits; otherwise they are looked
                // up as views.
                if (!permissionPrompts.isEmpty() && (name.equalsIgnoreCase("Allow") || name.equalsIgnoreCase("Deny"))) {
                    answerPermissionPrompt(name.equalsIgnoreCase("Allow"));
                    break;
                }
                View view = find(name);
                if (view == null) {
                    System.out.println("no view " + name);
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
                View view = find(words[1]);
                if (view instanceof EditText) {
                    ((EditText) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("no field " + words[1]);
                }
                break;
            }
            case "back":
                // Back closes the dialog over the top activity before the activity itself.
                Dialog dialog = shownDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                waitFor(Duration.ofSeconds(Long.parseLong(words[1])));
                break;
            case "clock": {
                ZonedDateTime now = clock();
                ZonedDateTime time = now.with(LocalTime.parse(words[1]));
                // The clock moves forward to the next time of day: from 22:00, "clock 07:30" adds
                // 9 h 30 min, and the current time adds a full day.
                clockOffset += Duration.between(now, time.isAfter(now) ? time : time.plusDays(1)).toMillis();
                System.out.println("clock " + clock());
                break;
            }
            case "shake": {
                SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
                Sensor motion = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                // six readings of 20 m/s², 50 ms apart
                for (int i = 0; i < 6; i++) {
                    // 50 ms in nanoseconds.
                    sensorTime += 50_000_000L;
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(motion).setValues(new float[]{0, 0, 20}).setTimestamp(sensorTime).build());
                }
                break;
            }
            case "say": {
                // the device's speech recognizer hands what it heard to the one that the app listens with
                SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                // The recognizer must be alive and listening; startListening gave it its intent.
                if (recognizer == null || shadowOf(recognizer).isDestroyed() || shadowOf(recognizer).getLastRecognizerIntent() == null) {
                    System.out.println("no speech recognizer listens");
                } else {
                    Bundle results = new Bundle();
                    // The text after "say", in a mutable ArrayList, as putStringArrayList takes
                    // one.
                    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(line.substring(3).trim())));
                    shadowOf(recognizer).triggerOnResults(results);
                }
                break;
            }
            default:
                System.out.println("commands: tap ID|TEXT, type ID TEXT, back, wait SECONDS, clock HH:MM, shake, say TEXT");
        }
    }

    /** Lets the app run until nothing is left to do, doing the system's part, then shows the screen. */
    private void settle() throws IOException {
        // At most 50 rounds, each of 20 idles 20 ms apart (about 0.4 s of real time). The loop
        // stops at the first round in which the system had nothing to do.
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
        // Prompts whose asking activity is destroyed are dropped.
        permissionPrompts.removeIf(prompt -> prompt.caller().isDestroyed());
        if (!activities.isEmpty()) {
            show();
        }
        Toast toast = ShadowToast.getLatestToast();
        // Toasts are compared by identity, so each is printed once.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<AdServerStandIn.Hit> hits = adServer.hits();
        for (; adServerHits < hits.size(); adServerHits++) {
            System.out.println("ad server: " + hits.get(adServerHits));
        }
        for (; gestureServiceShakes < gestureService.shakes(); gestureServiceShakes++) {
            System.out.println("gesture service: ShakeDetected");
        }
    }

    /** The time by which alarms come: the machine's, moved forward by the clock command. */
    private ZonedDateTime clock() {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffset), ZoneId.systemDefault());
    }

    private void waitFor(Duration duration) {
        // Uptime moves with idleFor, so "wait 3" takes 30 steps of 100 ms.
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
        // Commands run only while the stack holds an activity, since run returns once it is empty.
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
            // The old top is paused and stopped before the new one is created, as on Android.
            activities.peek().pause().stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // With CLEAR_TOP, activities of the started class are destroyed from the top down;
            // popping stops at the first activity of another class.
            while (!activities.isEmpty() && activities.peek().get().getClass() == activityClass) {
                activities.pop().destroy();
            }
        }
        activities.push(Robolectric.buildActivity(activityClass, intent).setup());
    }

    /**
     * Opens the app's activities that were started, each by the one on top; a permission request
     * waits for its prompt's answer, Facebook's sign-in is answered by its stand-in, and an intent
     * for another app is printed.
     */
    private boolean openStartedActivities() throws IOException {
        boolean opened = false;
        ShadowActivity.IntentForResult next;
        // Each start is taken from both of the shadow's queues, which record it alike. A plain
        // start has a negative request code, so only starts for a result go into resultsTo.
        while (!activities.isEmpty() && (next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            shadowOf(current()).getNextStartedActivity();
            // current() is still the activity that made the request.
            Request request = new Request(current(), next.intent);
            ComponentName component = next.intent.getComponent();
            if (REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                permissionPrompts.add(request);
            } else if (component != null && component.getClassName().equals(FacebookActivity.class.getName())) {
                System.out.println("Facebook sign-in (stand-in): signed in as user " + FacebookSignInStandIn.SAMPLE_USER_ID);
                shadowOf(current()).receiveResult(next.intent, Activity.RESULT_OK, FacebookSignInStandIn.answer(next.intent));
            } else if (component == null) {
                System.out.println("intent for another app: " + next.intent);
            } else {
                open(next.intent);
                if (next.requestCode >= 0) {
                    // current() is now the newly opened activity.
                    resultsTo.put(current(), request);
                }
                opened = true;
            }
        }
        return opened;
    }

    /**
     * Destroys the finished activities wherever they stand, as Android does; the one that comes to
     * the top comes back, and a finished one's result goes to the activity that started it for one.
     */
    private boolean closeFinishedActivities() {
        // The top before removal, to tell whether the top changes.
        ActivityController<? extends Activity> top = activities.peek();
        List<Activity> finished = new ArrayList<>();
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                (controller == top ? controller.pause().stop() : controller).destroy();
                finished.add(controller.get());
            }
        }
        boolean uncovered = !activities.isEmpty() && activities.peek() != top;
        if (uncovered) {
            // The uncovered activity restarts before the results and resumes after them, so
            // onActivityResult comes before onResume.
            activities.peek().restart();
        }
        for (Activity activity : finished) {
            Request request = resultsTo.remove(activity);
            // A caller that is already destroyed gets no result.
            if (request != null && !request.caller().isDestroyed()) {
                shadowOf(request.caller()).receiveResult(request.intent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
        if (uncovered) {
            activities.peek().resume();
        }
        // True makes settle run another round.
        return !finished.isEmpty();
    }

    /** Answers the first permission prompt as Android does: records the grant and hands the results to the activity that asked. */
    private void answerPermissionPrompt(boolean allow) {
        // The tap command calls this only while a prompt waits.
        Request prompt = permissionPrompts.poll();
        String[] names = prompt.intent().getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        // Every name requested gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The prompt's result code is RESULT_OK even on Deny; the denial is in the results.
        shadowOf(prompt.caller()).receiveResult(prompt.intent(), Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /** The dialog shown over the activity on top, if any. */
    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest dialog first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            // A dialog's context may wrap its activity, so the wrappers are unwrapped to reach the
            // owner.
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == current()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** A shown view of the dialog on top, else of the activity, whose id name or text is the given one. */
    private View find(String idOrText) {
        Dialog dialog = shownDialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), idOrText);
        // A match in the dialog wins over one in the activity.
        return found != null ? found : find(current().getWindow().getDecorView(), idOrText);
    }

    private boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A service intent with no component is printed and not run.
            if (intent.getComponent() == null) {
                System.out.println("service intent with no component: " + intent);
                continue;
            }
            try {
                Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(serviceClass)) {
                    // An IntentService handles its intent right away, on this thread.
                    Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    // The start id is the number of services started before this one, with flags
                    // 0.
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
        // The alarm list is iterated over a copy, while alarms fire.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // RTC alarms go by wall time, the others by elapsed realtime, both moved by
            // clockOffset. After "clock" adds 9 h 30 min, an alarm 9 h away is due.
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

    /**
     * Prints the activity on top and what is shown over it (a dialog, the permission prompt) unless
     * that is what was printed last, and saves each window as a PNG.
     */
    private void show() throws IOException {
        Dialog dialog = shownDialog();
        Request prompt = permissionPrompts.peek();
        StringBuilder screen = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        describe(current().getWindow().getDecorView(), screen, "  ");
        if (dialog != null) {
            screen.append("== ").append(dialog.getClass().getSimpleName()).append(" (over the screen)\n");
            describe(dialog.getWindow().getDecorView(), screen, "  ");
        }
        if (prompt != null) {
            screen.append("== permission prompt (for ").append(prompt.caller().getClass().getSimpleName()).append(")\n  TextView \"Allow ")
                    .append(current().getApplicationInfo().loadLabel(current().getPackageManager())).append(" to use ")
                    .append(String.join(", ", prompt.intent().getStringArrayExtra(PERMISSION_NAMES))).append("?\"\n  Button \"Allow\"\n  Button \"Deny\"\n");
        }
        // An unchanged screen prints and saves nothing.
        if (screen.toString().equals(lastScreen)) {
            return;
        }
        lastScreen = screen.toString();
        System.out.print(screen);
        save(current().getClass().getSimpleName(), current().getWindow().getDecorView());
        if (dialog != null) {
            save(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        }
    }

    private void save(String name, View root) throws IOException {
        Path dir = Paths.get("target/screens");
        Files.createDirectories(dir);
        // A window not laid out has no size; it is not saved, and the counter stays.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The third saved screen, of MainActivity, is 03-MainActivity.png.
            Path png = dir.resolve(String.format("%02d-%s.png", ++screens, name));
            try (OutputStream out = new FileOutputStream(png.toFile())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (saved " + png + ")");
        }
    }

    private static void describe(View view, StringBuilder out, String indent) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Only ids with a resource name are listed; ids with no name show no id.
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
        // The top byte of a resource id is its package: 0x7f0a0012 gives 0x7f for the app, and
        // 0x01 is the platform.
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
        // An id name must match exactly, a text only after trimming and ignoring case. The search
        // is depth-first, and the first match in tree order wins.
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
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
