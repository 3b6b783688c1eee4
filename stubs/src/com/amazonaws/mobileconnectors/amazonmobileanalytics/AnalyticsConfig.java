package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for the Amazon Mobile Analytics configuration; see MobileAnalyticsManager.
 */
public class AnalyticsConfig {

    private boolean allowsWANDelivery;

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        this.allowsWANDelivery = allowsWANDelivery;
        return this;
    }
}
