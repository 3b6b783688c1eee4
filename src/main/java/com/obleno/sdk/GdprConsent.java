package com.obleno.sdk;

/**
 * GDPR consent given by the user, read by core.ConsentStatus.
 */
public final class GdprConsent {

    private GdprConsent() {
    }

    public enum State {
        GRANTED,
        /**
         * Only DENIED stops remote logging in AdSdk.isRemoteLoggingAllowed.
         */
        DENIED
    }
}
