/*
 * Plain stand-in for the IMA SDK's older player API (loadAd(String), playAd(), no-argument
 * VideoAdPlayerCallback methods, no release()), which the IMA versions served on Maven Central
 * (3.22.0, 3.28.1, 3.40.0) lack: they all use the newer AdMediaInfo API. Same package and type
 * names as the SDK, but only the members this project calls. Not Google's code and not an ad engine.
 */
package com.google.ads.interactivemedia.v3.api;

/** Carries an {@link AdError} to {@link AdErrorListener}s of an AdsLoader or AdsManager. */
public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final AdError error;

    public AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "AdErrorEvent [error=" + (error == null ? null : error.getMessage()) + "]";
    }
}
