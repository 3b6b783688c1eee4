package com.obleno.sdk;

import com.obleno.sdk.sender.Delayable;

/**
 * Turns on the metadata long-poll of a listening session. The long-poll runs when a listener is
 * set or live reporting is on.
 */
public class MetadataConfig {

    /**
     * Null together with liveReporting false leaves the long-poll off; AdSdk passes an empty
     * config for that.
     */
    public MetadataListener metadataListener;
    public boolean liveReporting;
    /**
     * The player clock: getDelay is the current playback position in milliseconds. With a player,
     * metadata items are handed out when playback reaches them; live reporting needs it.
     */
    public Delayable player;
}
