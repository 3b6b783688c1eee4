/*
 * Plain stand-in for the IMA SDK's older player API (loadAd(String), playAd(), no-argument
 * VideoAdPlayerCallback methods, no release()), which the IMA versions served on Maven Central
 * (3.22.0, 3.28.1, 3.40.0) lack: they all use the newer AdMediaInfo API. Same package and type
 * names as the SDK, but only the members this project calls. Not Google's code and not an ad engine.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Holds the view the ad is shown in and the player that plays it. */
public class AdDisplayContainer {

    private ViewGroup adContainer;
    private VideoAdPlayer player;

    AdDisplayContainer() {
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public VideoAdPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }
}
