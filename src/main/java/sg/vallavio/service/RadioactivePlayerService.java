package sg.vallavio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obleno.sdk.AdSdk;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.companionView.CompanionConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.StreamPlayer2Exception;
import sg.vallavio.audio.bass.BassStreamPlayer2;
import sg.vallavio.audio.bass.Player2;
import sg.vallavio.common.data.OblenoZone;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.config.stations.Station;

/**
 * Plays the live stream of a station in the app's process, in the foreground with a notification
 * while it plays. Started by RadioactiveServiceClient with a play or a stop command; it reports
 * the player's state back to the client and hands the stream's metadata to the ad SDK.
 *
 * The player is called on one background thread only: opening a stream does network I/O and
 * blocks until the stream plays or fails, and the commands keep their order.
 */
public class RadioactivePlayerService extends Service {

    static final String ACTION_PLAY = "sg.vallavio.service.action.PLAY";
    static final String ACTION_STOP = "sg.vallavio.service.action.STOP";
    /**
     * The station and the configuration travel as JSON strings, written and read with GSON.
     */
    static final String EXTRA_STATION = "sg.vallavio.service.extra.STATION";
    static final String EXTRA_OBLENO_CONFIGURATION = "sg.vallavio.service.extra.OBLENO_CONFIGURATION";

    private static final String LOGTAG = "RadioactivePlayer";
    private static final String NOTIFICATION_CHANNEL_ID = "stream_playback";
    /**
     * startForeground does not accept an id of 0.
     */
    private static final int NOTIFICATION_ID = 7001;

    // Latitude and longitude are NaN while unknown, which plain JSON cannot carry.
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private RadioactiveServiceClient client;
    private Handler mainHandler;
    private ExecutorService playerExecutor;
    // Touched on the main thread only: the start id of the latest command.
    private int latestStartId;

    // Touched on the player thread only.
    private Player2 player;
    /**
     * Whether stopStream is still owed for the current stream.
     */
    private boolean streamOpen = false;
    private final CompositeSubscription playerSubscriptions = new CompositeSubscription();
    // Set by the status subscription, which runs on the thread that plays.
    private volatile boolean playingReported = false;

    /**
     * Written with the same GSON that reads them back, so NaN coordinates survive the trip.
     */
    static Intent createPlayIntent(Context context, Station station, OblenoConfiguration oblenoConfiguration) {
        Intent intent = new Intent(context, RadioactivePlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(EXTRA_STATION, GSON.toJson(station));
        intent.putExtra(EXTRA_OBLENO_CONFIGURATION, GSON.toJson(oblenoConfiguration));
        return intent;
    }

    static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, RadioactivePlayerService.class);
        intent.setAction(ACTION_STOP);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        client = RadioactiveServiceClient.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        // One thread: commands run in the order they arrive, and a blocking playStream holds later
        // ones back.
        playerExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Recorded on the main thread before any work is queued, so finish can tell that a command
        // is stale.
        latestStartId = startId;
        final String action = intent == null ? null : intent.getAction();

        if (ACTION_PLAY.equals(action)) {
            // A missing extra becomes null, which play treats as a station without a stream.
            final Station station = GSON.fromJson(intent.getStringExtra(EXTRA_STATION), Station.class);
            final OblenoConfiguration configuration = GSON.fromJson(intent.getStringExtra(EXTRA_OBLENO_CONFIGURATION), OblenoConfiguration.class);
            // Every start for the foreground is answered at once, as the system requires.
            startForeground(NOTIFICATION_ID, buildNotification(station));
            // BUFFERING is reported at once, before the player thread reaches the command.
            client.onPlayerStateChanged(PlayerState.BUFFERING);
            playerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!play(station, configuration)) {
                        // On failure the service leaves the foreground and stops, unless a newer
                        // command came in.
                        finish(startId);
                    }
                }
            });
        } else {
            // A stop, or a restart without a command, ends playback and the service.
            playerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs after any play queued before it has returned.
                    closeStream();
                    client.onPlayerStateChanged(PlayerState.STOPPED);
                    finish(startId);
                }
            });
        }
        // Playback is not resumed by the system after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        playerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                closeStream();
                playerSubscriptions.clear();
            }
        });
        // shutdown still runs the tasks already queued, this close included, but accepts no new
        // ones.
        playerExecutor.shutdown();
        // Reported at once, without waiting for the player thread.
        client.onPlayerStateChanged(PlayerState.STOPPED);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the player thread. Returns whether the stream plays; a stream that does not play at
     * once is closed again, since the player reports nothing more about it.
     */
    private boolean play(Station station, OblenoConfiguration configuration) {
        try {
            // Created lazily on the player thread, once per service. Later plays reuse it and its
            // subscriptions.
            if (player == null) {
                player = createPlayer();
            }
            // One stream at a time: the player does not release the previous one by itself.
            closeStream();

            String streamUrl = station == null ? null : station.getStreamUrlString();
            if (streamUrl == null || streamUrl.isEmpty()) {
                Log.e(LOGTAG, "Station has no stream");
                client.onPlayerStateChanged(PlayerState.STOPPED);
                return false;
            }

            handOnToAdSdk(configuration);

            // Reset before each open, so a PLAYING from an earlier stream does not count.
            playingReported = false;
            // Set before playStream, so that a failure inside it still gets the stream closed.
            streamOpen = true;
            player.playStream(Uri.parse(streamUrl), station.getStreamFormat());
            // The player reports PLAYING during playStream when the channel plays; without it the
            // stream could not be opened.
            if (!playingReported) {
                Log.e(LOGTAG, "Stream did not start: " + streamUrl);
                closeStream();
                client.onPlayerStateChanged(PlayerState.STOPPED);
                return false;
            }
            return true;
        } catch (StreamPlayer2Exception | RuntimeException e) {
            Log.e(LOGTAG, "Stream failed: " + e.getMessage(), e);
            closeStream();
            client.onPlayerStateChanged(PlayerState.STOPPED);
            return false;
        }
    }

    private Player2 createPlayer() throws StreamPlayer2Exception {
        // The application context, so the player holds no reference to the service.
        Player2 newPlayer = new BassStreamPlayer2(getApplicationContext());
        playerSubscriptions.add(newPlayer.getStreamPlayerStatusObservable().subscribe(new LoggingSubscriber<Player2.StreamPlayerStatus>() {
            @Override
            public void onNext(Player2.StreamPlayerStatus status) {
                // Other statuses are not passed on to the client.
                if (status == Player2.StreamPlayerStatus.PLAYING) {
                    playingReported = true;
                    client.onPlayerStateChanged(PlayerState.PLAYING);
                } else if (status == Player2.StreamPlayerStatus.ENDED) {
                    client.onPlayerStateChanged(PlayerState.STOPPED);
                }
            }
        }));
        // The player emits from several threads at once and repeats the same HLS text on every
        // segment: the SDK gets each change once, on the main thread, as with its own metadata.
        playerSubscriptions.add(newPlayer.getMetadataObservable()
                .serialize()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<String>() {
                    @Override
                    public void onNext(String metadata) {
                        // The SDK takes the ad-break part ("adwData=...") out of the text and
                        // starts the break; the item is due now, so it has no timestamp.
                        AdSdk.dispatchMetadata(new MetadataItem(null, metadata, 0));
                    }
                }));
        return newPlayer;
    }

    /** Runs on the player thread. */
    private void closeStream() {
        if (player != null && streamOpen) {
            // Cleared before stopStream, so a stop that throws is not tried again. Repeated calls
            // do nothing, for example a stop after a failed play.
            streamOpen = false;
            try {
                player.stopStream();
            } catch (RuntimeException e) {
                Log.e(LOGTAG, "Stream not stopped cleanly: " + e.getMessage(), e);
            }
        }
    }

    /**
     * The companion banner shows the ad zones of the station that plays: its preroll zone, and its
     * fallback zone between ad breaks. A station without zones gets no banner.
     */
    private void handOnToAdSdk(OblenoConfiguration configuration) {
        OblenoZones zones = configuration == null ? null : configuration.getZones();
        CompanionConfig companionConfig = null;
        if (zones != null) {
            companionConfig = new CompanionConfig();
            companionConfig.zoneId = imageZoneOf(zones.getPrerollZone());
            companionConfig.fallbackZoneId = imageZoneOf(zones.getFallbackZone());
            // As when a station is picked from the station list.
            companionConfig.refreshEnabled = false;
        }
        // Set on every play, null included, so the setting always follows the station that plays.
        AdSdk.setCompanionConfig(companionConfig);
    }

    private static String imageZoneOf(OblenoZone zone) {
        // Only the 300x250 image zone of each zone is used.
        return zone == null ? null : zone.get300x250ImgZone();
    }

    /** Leaves the foreground and ends the service, unless a newer command came in meanwhile. */
    private void finish(final int startId) {
        // Posted to the main thread because latestStartId is only touched there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (startId == latestStartId) {
                    stopForeground(true);
                    // stopSelf(startId) also does nothing when a newer start id has been
                    // delivered.
                    stopSelf(startId);
                }
            }
        });
    }

    private android.app.Notification buildNotification(Station station) {
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists changes nothing, so this runs on every play.
            // Low importance means no sound.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(station == null || station.getName() == null ? appName : station.getName())
                .setContentText(appName)
                .setOngoing(true);
        // Tapping the notification opens the app the way its launcher icon does.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
