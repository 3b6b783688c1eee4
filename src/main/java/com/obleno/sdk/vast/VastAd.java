package com.obleno.sdk.vast;

/**
 * An ad loaded from an ad response and handed to MultiLoadCallback and SingleLoadCallback. The
 * loader delivers model.AdDataImpl objects; AdMetadata keeps one as its ad context.
 */
public interface VastAd {
}
