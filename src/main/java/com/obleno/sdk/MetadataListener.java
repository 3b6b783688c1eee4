package com.obleno.sdk;

import java.util.List;
import java.util.Map;

/**
 * Receives what the metadata long-poll reads. Called on the main looper.
 */
public interface MetadataListener {

    /**
     * Stream details sent once, with the first response.
     */
    void onStreamDetails(Map<String, String> details);

    /**
     * Runs on the main looper like onStreamDetails, so the work done here should stay short.
     */
    void onMetadata(List<MetadataItem> items);
}
