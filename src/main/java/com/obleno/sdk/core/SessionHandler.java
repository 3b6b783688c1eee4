package com.obleno.sdk.core;

import com.obleno.sdk.ads.AdMetadata;

/**
 * Gives the ad break of the running session to the interactive-ad controller.
 */
public interface SessionHandler {

    /**
     * The current ad break, or null outside one.
     */
    AdMetadata getAdBreakData();
}
