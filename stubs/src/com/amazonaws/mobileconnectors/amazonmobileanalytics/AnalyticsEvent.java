package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for an Amazon Mobile Analytics event; see MobileAnalyticsManager.
 */
public interface AnalyticsEvent {

    void addMetric(String name, Double value);

    void addAttribute(String name, String value);
}
