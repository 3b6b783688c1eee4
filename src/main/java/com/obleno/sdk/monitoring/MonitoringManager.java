/*
 * Configures SDK monitoring from an XML service list, holding a level, a set of listeners and a
 * set of allowed event categories in static fields. start reads the level, builds one listener per
 * recognized service, and reads the categories. Any failure or empty result calls reset, which
 * turns monitoring off. dispatch then forwards an event map to every listener, but only while
 * isEnabled holds, the event's level is within the configured level, and its "category" value is
 * allowed.
 */
package com.obleno.sdk.monitoring;

import android.app.Application;

import com.obleno.sdk.monitoring.analytics.AmazonAnalyticsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MonitoringManager {

    private static List<MonitoringListener> listeners;
    private static List<String> allowedCategories;
    private static int monitoringLevel = MonitoringLevel.None.level;


    public static void start(Application application, NodeList serviceNodes) {
        try {
            // Only the first node is read, and only while monitoring is off, so once start has
            // enabled monitoring, later calls leave it unchanged.
            if (serviceNodes != null && serviceNodes.getLength() > 0 && !isEnabled()) {
                Element root = (Element)serviceNodes.item(0);
                // A missing tag or non-numeric text throws here, and the catch below resets to
                // None.
                monitoringLevel = Integer.valueOf(root.getElementsByTagName("sdk-monitoring-level").item(0).getTextContent());
                if (monitoringLevel <= MonitoringLevel.None.level) {
                    reset();
                    return;
                }

                Element services = (Element)root.getElementsByTagName("sdk-monitoring-services").item(0);
                List<MonitoringListener> monitoringListeners = new ArrayList<MonitoringListener>();
                NodeList list = services.getElementsByTagName("sdk-monitoring-service");
                for (int i = 0; i < list.getLength(); i++) {

                    String name = ((Element)list.item(i)).getAttribute("name");

                    // Only "Amazon-Mobile-Analytics" creates a listener; every other service name
                    // is skipped without error.
                    switch (name) {

                        case "Amazon-Mobile-Analytics":
                            AmazonAnalyticsService amazonService = AmazonAnalyticsService.AmazonAnalyticsServiceFactory.create(application, list.item(i));
                            if (amazonService != null) {
                                monitoringListeners.add(amazonService);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Listeners are stored before the category check, but an empty category list below
                // still resets them to null.
                listeners = monitoringListeners;

                if (listeners.size() == 0) {
                    reset();
                    return;
                }

                allowedCategories = new ArrayList<>();

                list = root.getElementsByTagName("sdk-monitoring-categories").item(0).getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    Node n = list.item(i);
                    // Only element children count, so whitespace text nodes between the category
                    // tags are ignored.
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        allowedCategories.add(n.getTextContent());
                    }

                }

                if (allowedCategories.size() <= 0) {
                    reset();
                    return;
                }
            }
        }
        catch (Exception e) {
            reset();
        }
    }

    public static void dispatch(MonitoringLevel level, Map<String, Object> event) {
        try {
            // Levels are compared numerically. With the configured level Debug (2), Error (1) and
            // Debug events pass, but Verbose (3) events are dropped.
            if (isEnabled() && monitoringLevel >= level.level) {
                if (allowedCategories == null || allowedCategories.contains(event.get("category"))) {
                    // Any exception from a listener is swallowed by the catch below, and the
                    // listeners after it in the list are not called for that event.
                    for (MonitoringListener listener : listeners) {
                        listener.onEvent(event);
                    }
                }
            }
        }
        catch (Exception e) {
        }

    }

    public static boolean isEnabled() {
        // Requires both a level above None and at least one allowed category, so start counts as
        // having succeeded only once categories are loaded.
        return monitoringLevel > MonitoringLevel.None.level && allowedCategories != null && allowedCategories.size() > 0;
    }

    private static void reset() {
        listeners = null;
        allowedCategories = null;
        monitoringLevel = MonitoringLevel.None.level;
    }

    public interface MonitoringListener {
        void onEvent(Map<String, Object> event);
    }

    public enum MonitoringLevel {
        /**
         * Unknown is -1, so dispatching at Unknown passes the level check whenever monitoring is
         * enabled.
         */
        Unknown(-1), None(0), Error(1), Debug(2), Verbose(3);

        final int level;
        MonitoringLevel(int level) {
            this.level = level;
        }
    }

}
