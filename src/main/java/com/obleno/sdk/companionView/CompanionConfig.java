package com.obleno.sdk.companionView;

/**
 * Companion banner zones and refresh, set by the host through AdSdk.setCompanionConfig.
 */
public class CompanionConfig {

    /**
     * Zone used for afr.php requests when the ad break carries no companion zone of its own.
     */
    public String zoneId;
    /**
     * Zone of the fallback banner. Without it the companion manager does no fallback and no
     * refresh.
     */
    public String fallbackZoneId;
    /**
     * True reloads the fallback banner every refresh period; false clears the views once an ad
     * break is over.
     */
    public boolean refreshEnabled;
    /**
     * Extra wait in milliseconds before views are cleared as out of context. Long.MAX_VALUE never
     * clears them.
     */
    public long outOfContextDelay;

    /**
     * Fields start at Java defaults: no zones, so no fallback or refresh; refresh off; and
     * outOfContextDelay 0, so there is no extra wait before clearing.
     */
    public CompanionConfig() {
    }
}
