package com.obleno.sdk;

/**
 * An ad the SDK knows about, identified by its ad id. Implemented by ads.AdMetadata.
 */
public interface Ad {

    /**
     * Identifies the ad; this is the only member every ad must provide.
     */
    String getAdId();

    /**
     * How an ad reaches the listener: inserted by the player side (client) or already mixed into
     * the stream by the server.
     */
    enum AdMode {
        CLIENT_SIDE,
        SERVER_SIDE
    }
}
