/*
 * Plain stand-in for the IMA SDK's older player API (loadAd(String), playAd(), no-argument
 * VideoAdPlayerCallback methods, no release()), which the IMA versions served on Maven Central
 * (3.22.0, 3.28.1, 3.40.0) lack: they all use the newer AdMediaInfo API. Same package and type
 * names as the SDK, but only the members this project calls. Not Google's code and not an ad engine.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one ad on a {@link VideoAdPlayer} and reports its progress as {@link AdEvent}s.
 *
 * <p>Sequence: {@code init()} registers a callback on the player, calls
 * {@code player.loadAd(url)} and later (posted to the main thread) sends LOADED.
 * {@code start()} later sends CONTENT_PAUSE_REQUESTED and then calls {@code player.playAd()}.
 * The player's callbacks map as: first onPlay() to STARTED, later onPlay() and onResume() to
 * RESUMED, onPause() to PAUSED, onEnded() to COMPLETED, CONTENT_RESUME_REQUESTED,
 * ALL_ADS_COMPLETED; onError() to an {@link AdErrorEvent} to this manager's error listeners.
 * After onEnded() or onError() the ad is over and further player callbacks are ignored (so an
 * onError() followed by onEnded() gives one error event only). Callback events are sent
 * synchronously from the player's callback. Nothing is sent after {@code destroy()}.
 */
public class AdsManager {

    private final VideoAdPlayer player;
    private final String adUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> adEventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();

    private boolean initialized;
    private boolean started;
    private boolean playReported;
    private boolean over;
    private boolean destroyed;

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!listening()) {
                return;
            }
            if (playReported) {
                send(AdEvent.AdEventType.RESUMED);
            } else {
                playReported = true;
                send(AdEvent.AdEventType.STARTED);
            }
        }

        @Override
        public void onPause() {
            if (listening()) {
                send(AdEvent.AdEventType.PAUSED);
            }
        }

        @Override
        public void onResume() {
            if (listening()) {
                send(AdEvent.AdEventType.RESUMED);
            }
        }

        @Override
        public void onEnded() {
            if (!listening()) {
                return;
            }
            over = true;
            send(AdEvent.AdEventType.COMPLETED);
            send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError() {
            if (!listening()) {
                return;
            }
            over = true;
            sendError(new AdError("The video ad player reported an error"));
        }
    };

    AdsManager(VideoAdPlayer player, String adUrl) {
        this.player = player;
        this.adUrl = adUrl;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        adEventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        adEventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.remove(listener);
    }

    /** Loads the ad into the player; LOADED follows on the main thread. Only the first call counts. */
    public void init() {
        if (initialized || destroyed) {
            return;
        }
        initialized = true;
        player.addCallback(playerCallback);
        player.loadAd(adUrl);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && !over) {
                    send(AdEvent.AdEventType.LOADED);
                }
            }
        });
    }

    /**
     * Plays the ad: on the main thread, sends CONTENT_PAUSE_REQUESTED, then calls playAd().
     * Ignored before init(), after the ad is over, after destroy(), and on a second call.
     */
    public void start() {
        if (!initialized || started || over || destroyed) {
            return;
        }
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || over) {
                    return;
                }
                send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                if (!destroyed && !over) {
                    player.playAd();
                }
            }
        });
    }

    /** Calls the player's pauseAd() while the ad has been started and is not over. */
    public void pause() {
        if (started && !over && !destroyed) {
            player.pauseAd();
        }
    }

    /** Calls the player's resumeAd() while the ad has been started and is not over. */
    public void resume() {
        if (started && !over && !destroyed) {
            player.resumeAd();
        }
    }

    /**
     * Ends the manager: stops the player if an ad was loaded and is not over, removes this
     * manager's callback from the player and drops all listeners. Pending events are not sent.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (initialized) {
            if (!over) {
                player.stopAd();
            }
            player.removeCallback(playerCallback);
        }
        adEventListeners.clear();
        adErrorListeners.clear();
    }

    private boolean listening() {
        return initialized && !over && !destroyed;
    }

    private void send(AdEvent.AdEventType type) {
        if (destroyed) {
            return;
        }
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(adEventListeners)) {
            listener.onAdEvent(event);
        }
    }

    private void sendError(AdError error) {
        if (destroyed) {
            return;
        }
        AdErrorEvent event = new AdErrorEvent(error);
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(adErrorListeners)) {
            listener.onAdError(event);
        }
    }
}
