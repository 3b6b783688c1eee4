/*
 * Forwards monitoring events to Amazon Mobile Analytics and ties its session to activity resume
 * and pause. The factory reads the service's app id, identity pool, region and WAN setting from an
 * XML node. The constructor creates the analytics manager and registers lifecycle callbacks.
 * onEvent turns each event map into an analytics event. Setup failures are logged rather than
 * thrown, so an instance whose manager could not be created drops every event.
 */
package com.obleno.sdk.monitoring.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.monitoring.MonitoringManager;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AmazonAnalyticsService implements MonitoringManager.MonitoringListener {

    private MobileAnalyticsManager analyticsManager;

    /**
     * Default kept when the configured region name cannot be resolved.
     */
    private Regions region = Regions.US_EAST_1;

    public AmazonAnalyticsService(Application application, String appId, String poolId, String regionType, boolean allowWANdelivery) {
        try {
            // A missing or unknown name makes fromName throw. The catch logs it and keeps
            // US_EAST_1.
            region = Regions.fromName(regionType);
        }
        catch (Throwable e) {
            Logger.debug(LogChannel.ERRORS, AmazonAnalyticsService.class.getSimpleName(), "Invalid region for " + AmazonAnalyticsService.class.getSimpleName() + ": " + e.getMessage() + ". Switching to default region: " + region.getName());
        }

        try {
            analyticsManager = MobileAnalyticsManager.getOrCreateInstance(application.getApplicationContext(), appId, region, new CognitoCachingCredentialsProvider(application.getApplicationContext(), poolId, region), new AnalyticsConfig().withAllowsWANDelivery(allowWANdelivery), null);

            // Registered only if the manager was created, since a throw above skips this line. The
            // field initializer has already run before the constructor body, so the callbacks are
            // non-null here.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        catch (Throwable e) {
            Logger.debug(LogChannel.ERRORS, AmazonAnalyticsService.class.getSimpleName(), "Could not start " + AmazonAnalyticsService.class.getSimpleName() + " with reason: " + e.getMessage());
        }
    }

    @Override
    public void onEvent(Map<String, Object> event) {
        if (analyticsManager == null) {
            return;
        }

        // The event's "id" value becomes the analytics event type. For example, {id:"load",
        // category:"ads", duration:120} yields type "load", attribute category="ads" and metric
        // duration=120.0.
        AnalyticsEvent analyticsEvent = analyticsManager.getEventClient().createEvent((String)event.get("id"));
        Set<String> keys = event.keySet();
        Object value;
        for (String key : keys) {
            value = event.get(key);
            // Any Number becomes a metric by parsing its string form as a Double. For example,
            // Integer 3 becomes 3.0.
            if (value instanceof Number) {
                analyticsEvent.addMetric(key, Double.valueOf(value.toString()));
            } else if (!"id".equalsIgnoreCase(key)) {
                analyticsEvent.addAttribute(key, String.valueOf(value));
            }
        }

        analyticsManager.getEventClient().recordEvent(analyticsEvent);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (analyticsManager != null) {
                analyticsManager.getSessionClient().resumeSession();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (analyticsManager != null) {
                // Each pause also submits the queued events, so recorded events are sent whenever
                // an activity leaves the foreground.
                analyticsManager.getSessionClient().pauseSession();

                analyticsManager.getEventClient().submitEvents();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public static final class AmazonAnalyticsServiceFactory {
        /**
         * Returns null when there is no application or when app-id or identity-pool-id is missing.
         * Missing region-type and allows-wan-delivery fall back to null and false.
         */
        public static final AmazonAnalyticsService create(Application application, Node node) {
            if (application == null) {
                return null;
            }

            try {
                String appId = ((Element)node).getElementsByTagName("app-id").item(0).getTextContent();
                String poolId = ((Element)node).getElementsByTagName("identity-pool-id").item(0).getTextContent();
                String regionType = null;
                try {
                    regionType = ((Element)node).getElementsByTagName("region-type").item(0).getTextContent();
                } catch (Throwable e) {}
                boolean allowWANdelivery = false;
                try {
                    // parseBoolean yields true only for the text "true" in any letter case;
                    // anything else means false.
                    allowWANdelivery = Boolean.parseBoolean(((Element)node).getElementsByTagName("allows-wan-delivery").item(0).getTextContent());
                } catch (Throwable e) {}
                // The constructor catches its own failures, so once both ids are read, this
                // returns an instance even if analytics could not start.
                return new AmazonAnalyticsService(application, appId, poolId, regionType, allowWANdelivery);
            }
            catch (Throwable e) {
            }

            return null;
        }
    }
}
