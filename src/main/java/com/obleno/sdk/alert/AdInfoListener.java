package com.obleno.sdk.alert;

import com.obleno.sdk.AdInfo;
import com.obleno.sdk.AdInfoCallback;

import java.util.List;
import java.util.Map;

/**
 * Stores the url of the last received ad info on the controller.
 */
public final class AdInfoListener implements AdInfoCallback {
    final InteractiveAdController controller;

    public AdInfoListener(InteractiveAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onInfoReceived(Map<String, String> info) {}

    @Override
    public void onAdsReceived(List<AdInfo> ads) {
        // Keeps only the URL of the last ad; an empty list throws IndexOutOfBoundsException.
        controller.eventUrl = ads.get(ads.size() - 1).url;
    }

}
