package com.obleno.sdk;

/**
 * One piece of stream metadata. SdkController.onMetadata takes the ad-break part ("adwData=...")
 * out of rawData.
 */
public class MetadataEntry {

    public String rawData;
    /**
     * AdSdk.dispatchMetadata always passes null here.
     */
    public String extraData;

    public MetadataEntry(String rawData, String extraData) {
        this.rawData = rawData;
        this.extraData = extraData;
    }
}
