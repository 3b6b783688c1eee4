package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Amazon Mobile Analytics, whose library is not served by the package registries.
 * It has only what com.obleno.sdk.monitoring.analytics.AmazonAnalyticsService calls. AWS can't be
 * reached from here, so submitting delivers to the log instead: the event client queues recorded
 * events, and submitEvents writes each one to the log (tag "MobileAnalytics", INFO: its type, then
 * its attributes and metrics sorted by name) and empties the queue. There is one manager per app
 * id; the credentials, region and configuration are not used.
 */
public class MobileAnalyticsManager {

    private static final String TAG = "MobileAnalytics";
    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final String appId;
    private final EventClient eventClient = new QueueingEventClient();
    private final SessionClient sessionClient = new SessionClient() {
        @Override
        public void resumeSession() {
            Log.i(TAG, appId + " session resumed");
        }

        @Override
        public void pauseSession() {
            Log.i(TAG, appId + " session paused");
        }
    };

    private MobileAnalyticsManager(String appId) {
        this.appId = appId;
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentialsProvider, AnalyticsConfig config, Object callback) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("an app id is required");
        }
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager(appId);
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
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

    private final class QueueingEventClient implements EventClient {
        /**
         * Guarded by itself.
         */
        private final List<AnalyticsEvent> recorded = new ArrayList<>();

        @Override
        public AnalyticsEvent createEvent(String eventType) {
            return new Event(eventType);
        }

        @Override
        public void recordEvent(AnalyticsEvent event) {
            synchronized (recorded) {
                recorded.add(event);
            }
        }

        @Override
        public void submitEvents() {
            List<AnalyticsEvent> events;
            synchronized (recorded) {
                events = new ArrayList<>(recorded);
                recorded.clear();
            }
            for (AnalyticsEvent event : events) {
                Log.i(TAG, appId + " " + event);
            }
        }
    }

    private static final class Event implements AnalyticsEvent {
        private final String eventType;
        private final Map<String, String> attributes = new TreeMap<>();
        private final Map<String, Double> metrics = new TreeMap<>();

        Event(String eventType) {
            this.eventType = eventType;
        }

        @Override
        public synchronized void addMetric(String name, Double value) {
            metrics.put(name, value);
        }

        @Override
        public synchronized void addAttribute(String name, String value) {
            attributes.put(name, value);
        }

        @Override
        public synchronized String toString() {
            return eventType + " attributes=" + attributes + " metrics=" + metrics;
        }
    }
}
