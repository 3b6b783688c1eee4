package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

/**
 * Stand-in for Amazon Mobile Analytics, whose library is not served by the package registries.
 * It has only what com.obleno.sdk.monitoring.analytics.AmazonAnalyticsService calls. It sends
 * nothing: getOrCreateInstance always throws, so that service stays without a manager and drops
 * its events, as it does whenever the manager cannot start.
 */
public class MobileAnalyticsManager {

    private MobileAnalyticsManager() {
    }

    public static MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentialsProvider, AnalyticsConfig config, Object callback) {
        throw new UnsupportedOperationException("Amazon Mobile Analytics is not available in this build");
    }

    public EventClient getEventClient() {
        throw new UnsupportedOperationException("Amazon Mobile Analytics is not available in this build");
    }

    public SessionClient getSessionClient() {
        throw new UnsupportedOperationException("Amazon Mobile Analytics is not available in this build");
    }

    public interface EventClient {
        AnalyticsEvent createEvent(String eventType);

        void recordEvent(AnalyticsEvent event);

        void submitEvents();
    }

    public interface SessionClient {
        void resumeSession();

        void pauseSession();
    }
}
