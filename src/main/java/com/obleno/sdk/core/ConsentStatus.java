package com.obleno.sdk.core;

import com.obleno.sdk.GdprConsent;

public class ConsentStatus {

    /**
     * Null until set. Both helpers then report that no consent has been given.
     */
    public static GdprConsent.State consentState;
    /**
     * Set from SdkParams when the controller is built. False leaves the GDPR parameter out of
     * every request.
     */
    public static boolean consentEnabled = true;
    public final static String sdkVersion = "6.9.3";
    /**
     * Keeps the version up to the second dot, so "6.9.3" gives "AW_SDK/6.9/Android". The search
     * starts at index 2, which assumes a one-digit major version.
     */
    protected final static String userAgent = "AW_SDK/" + sdkVersion.substring (0, sdkVersion.indexOf (".", 2)) + "/" + "Android";

    /**
     * Returns whether explicit consent is given by the user (for GPDR).
     * @return TRUE if consent is granted/denied, FALSE is no consent is given yet
     */
    public static boolean hasGdprConsent() {
        return consentState == GdprConsent.State.GRANTED || consentState == GdprConsent.State.DENIED;
    }

    /**
     * Returns the GDPR request parameter matching the user's consent.
     * @return the parameter, or null if no consent is given yet
     */
    public static String getGdprParam() {
        // Any state other than GRANTED or DENIED returns null.
        String result = null;
        if ( consentState == GdprConsent.State.GRANTED ) {
            result = "aw_0_req.gdpr=true";
        } else if ( consentState == GdprConsent.State.DENIED ) {
            result = "aw_0_req.gdpr=false";
        }
        return result;
    }

    /**
     * Returns whether a GDPR parameter goes with requests: consent is enabled by the host and the
     * user has granted or denied it.
     */
    public static boolean hasConsent() {
        return consentEnabled && hasGdprConsent();
    }

    /**
     * Returns the GDPR request parameter, or null when hasConsent is false.
     */
    public static String getConsentParam() {
        return consentEnabled ? getGdprParam() : null;
    }
}
