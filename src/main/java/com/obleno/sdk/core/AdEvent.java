/*
 * Declares an event carrying ad break metadata, read through getData.
 */
package com.obleno.sdk.core;

import com.obleno.sdk.ads.AdMetadata;

public interface AdEvent {

    AdMetadata getData();
}
