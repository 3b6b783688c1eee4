/*
 * Plain stand-in for the IMA SDK's older player API (loadAd(String), playAd(), no-argument
 * VideoAdPlayerCallback methods, no release()), which the IMA versions served on Maven Central
 * (3.22.0, 3.28.1, 3.40.0) lack: they all use the newer AdMediaInfo API. Same package and type
 * names as the SDK, but only the members this project calls. Not Google's code and not an ad engine.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * A video player that plays ads, in the older IMA form: one ad at a time, addressed by URL.
 * The SDK side (here: {@code AdsManager}) calls the methods below and listens through
 * {@link VideoAdPlayerCallback}.
 */
public interface VideoAdPlayer {

    /** Ad playback progress; {@link VideoProgressUpdate#VIDEO_TIME_NOT_READY} when unknown. */
    VideoProgressUpdate getAdProgress();

    /** Current volume, 0..100. */
    int getVolume();

    /** Loads the ad media at {@code url}. */
    void loadAd(String url);

    /** Starts playing the loaded ad. */
    void playAd();

    /** Pauses the ad. */
    void pauseAd();

    /** Resumes a paused ad. */
    void resumeAd();

    /** Stops the ad. */
    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    /** What the player reports back; every method takes no arguments (older API). */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
