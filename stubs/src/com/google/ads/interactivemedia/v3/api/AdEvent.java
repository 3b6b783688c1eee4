/*
 * Plain stand-in for the IMA SDK's older player API (loadAd(String), playAd(), no-argument
 * VideoAdPlayerCallback methods, no release()), which the IMA versions served on Maven Central
 * (3.22.0, 3.28.1, 3.40.0) lack: they all use the newer AdMediaInfo API. Same package and type
 * names as the SDK, but only the members this project calls. Not Google's code and not an ad engine.
 */
package com.google.ads.interactivemedia.v3.api;

/** A step in the life of the ad, sent by an {@link AdsManager} to its {@link AdEventListener}s. */
public class AdEvent {

    /** Only the types this stand-in sends. */
    public enum AdEventType {
        /** The ad is loaded; the manager can be started. */
        LOADED,
        /** Sent by start() just before the player is asked to play: pause your content now. */
        CONTENT_PAUSE_REQUESTED,
        /** The player reported onPlay() for the first time. */
        STARTED,
        /** The player reported onPause(). */
        PAUSED,
        /** The player reported onResume() (or a later onPlay()). */
        RESUMED,
        /** The player reported onEnded(). */
        COMPLETED,
        /** Sent after COMPLETED: the ad is over, resume your content. */
        CONTENT_RESUME_REQUESTED,
        /** Sent last, after CONTENT_RESUME_REQUESTED. */
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    public AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdEvent [type=" + type + "]";
    }
}
