/*
 * Callback pair through which an ad request reports either a failure message or its completion.
 */
package com.obleno.sdk.vast;

public interface AdListener {
    void onAdError(final String p0);
    
    void onAdRequestCompleted();
}
