package sg.vallavio.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.stations.Station;

/**
 * The screens' handle on stream playback. Playback itself runs in RadioactivePlayerService, which
 * this client starts with one intent per command; the service reports its state back here.
 *
 * One instance lives in the app's process. It takes the application context from the Facebook
 * SDK, which the app's process start initialises, so it needs no Context of its own.
 */
public class RadioactiveServiceClient {

    private static final String LOGTAG = "RadioactiveServiceClient";

    private static RadioactiveServiceClient instance;

    // Starts as STOPPED, so every screen that combines the player state gets a value at once.
    private final BehaviorSubject<PlayerState> playerStateSubject = BehaviorSubject.create(PlayerState.STOPPED);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RadioactiveServiceClient() {
    }

    /**
     * Synchronized, so two threads that ask first at the same time still get one shared instance.
     */
    public static synchronized RadioactiveServiceClient getInstance() {
        if (instance == null) {
            instance = new RadioactiveServiceClient();
        }
        return instance;
    }

    /**
     * The player's state, delivered on the main thread; emits the current state on subscription
     * and then each change.
     */
    public Observable<PlayerState> getPlayerStateObservable() {
        // play() reports BUFFERING and the service may then report it again; screens see each
        // state only once, on a change.
        return playerStateSubject.distinctUntilChanged();
    }

    /**
     * Plays the station's stream, replacing whatever plays. The configuration goes with it to the
     * ad SDK.
     */
    public void play(Station station, OblenoConfiguration oblenoConfiguration) {
        Context context = FacebookSdk.getApplicationContext();
        Intent intent = RadioactivePlayerService.createPlayIntent(context, station, oblenoConfiguration);
        try {
            // The service goes to the foreground as it starts, so playback may also start while
            // the app is in the background, as from an alarm.
            ContextCompat.startForegroundService(context, intent);
            // Reported at once, so screens show buffering before the service's first report
            // arrives through onPlayerStateChanged.
            onPlayerStateChanged(PlayerState.BUFFERING);
        } catch (IllegalStateException e) {
            // The system refuses to start services for an app in the background in some cases.
            Log.e(LOGTAG, "Player service not started: " + e.getMessage());
            // Nothing was started, so the screens return to stopped rather than waiting on a
            // service that will never report.
            onPlayerStateChanged(PlayerState.STOPPED);
        }
    }

    /**
     * Stops the stream. The command goes to the service even when nothing plays, so it also
     * reaches a service that is still starting; a service that has nothing to stop ends at once.
     */
    public void stop() {
        Context context = FacebookSdk.getApplicationContext();
        try {
            context.startService(RadioactivePlayerService.createStopIntent(context));
        } catch (IllegalStateException e) {
            // Without a running service the app may not start one from the background; then
            // nothing plays that could be stopped.
            Log.e(LOGTAG, "Player service not reached: " + e.getMessage());
            // The stop intent never arrived, so the state is set here instead of by the service.
            onPlayerStateChanged(PlayerState.STOPPED);
        }
    }

    /** Called by the service from any thread; subscribers get the state on the main thread. */
    void onPlayerStateChanged(final PlayerState state) {
        // Every state goes through the main looper, so the subject is only ever fed from one
        // thread. States are delivered in the order they were reported.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playerStateSubject.onNext(state);
            }
        });
    }

}
