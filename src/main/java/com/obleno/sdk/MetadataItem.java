package com.obleno.sdk;

/**
 * A metadata text from the stream's metadata service, due at timestamp (milliseconds on the
 * player clock).
 */
public class MetadataItem {

    /**
     * Null for items read from the metadata long-poll.
     */
    public String url;
    public String text;
    /**
     * Same milliseconds as MetadataConfig.player's getDelay; AdSdk.dispatchMetadata does not
     * forward it.
     */
    public long timestamp;

    public MetadataItem(String url, String text, long timestamp) {
        this.url = url;
        this.text = text;
        this.timestamp = timestamp;
    }
}
