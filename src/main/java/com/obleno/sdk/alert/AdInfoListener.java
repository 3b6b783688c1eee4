package com.obleno.sdk.alert;

import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.MetadataListener;

import java.util.List;
import java.util.Map;

/**
 * Stores the url of the last received ad info on the controller.
 */
public final class AdInfoListener implements MetadataListener {
    final InteractiveAdController controller;

    public AdInfoListener(InteractiveAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onStreamDetails(Map<String, String> info) {}

    @Override
    public void onMetadata(List<MetadataItem> ads) {
        // Keeps only the URL of the last ad; an empty delivery leaves the URL as it was.
        if (!ads.isEmpty()) {
            controller.eventUrl = ads.get(ads.size() - 1).url;
        }
    }

}
