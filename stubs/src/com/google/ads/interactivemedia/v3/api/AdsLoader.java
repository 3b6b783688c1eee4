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
 * Turns an {@link AdsRequest} into an {@link AdsManager}. Results arrive later on the main
 * thread, never inside requestAds() itself (under Robolectric: after the main looper is idled).
 */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final AdDisplayContainer adDisplayContainer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> adsLoadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();

    AdsLoader(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.remove(listener);
    }

    /**
     * Posts the outcome to the main thread: an {@link AdErrorEvent} to this loader's error
     * listeners if the request has no ad tag URL or the display container has no player;
     * otherwise an {@link AdsManagerLoadedEvent} with a new manager that will play the ad tag URL
     * (taken as the media URL, no VAST is fetched) on the container's player. The URL and the
     * player are read now, when requestAds is called.
     */
    public void requestAds(AdsRequest request) {
        final String adTagUrl = request == null ? null : request.getAdTagUrl();
        final VideoAdPlayer player = adDisplayContainer == null ? null : adDisplayContainer.getPlayer();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adTagUrl == null || adTagUrl.trim().isEmpty()) {
                    sendError(new AdError("AdsRequest has no ad tag URL"));
                } else if (player == null) {
                    sendError(new AdError("AdDisplayContainer has no VideoAdPlayer"));
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(player, adTagUrl));
                    for (AdsLoadedListener listener : new ArrayList<>(adsLoadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }

    private void sendError(AdError error) {
        AdErrorEvent event = new AdErrorEvent(error);
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(adErrorListeners)) {
            listener.onAdError(event);
        }
    }
}
