/*
 * Parses one interactive JSON object into string maps: params, a list of tracking-event maps, and
 * notifications keyed by event or platform name. Each section is read in its own try block, so a
 * failing section is logged while the others still fill. Subclasses only supply getEventName,
 * which this constructor calls before the subclass constructor body runs, so it cannot rely on
 * subclass fields. getNotification reads the merged notifications map.
 */
package com.obleno.sdk.vast.ad.model.tracking;

import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InteractiveElement {
    public Map<String, String> params;
    public ArrayList<Map<String, String>> trackingEvents;
    private Map<String, Map<String, String>> notifications;

    abstract protected String getEventName();

    InteractiveElement(JSONObject object) {
        try {
            // The version value is not kept; a missing version is only logged.
            object.getString("version");
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        try {
            JSONObject params = object.getJSONObject("params");
            Map<String, String> paramList = new HashMap<>();
            Iterator<?> keys = params.keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                paramList.put(key, params.getString(key));
            }

            // params is assigned only after the whole loop succeeds, so one failing key leaves
            // params null rather than partly filled.
            this.params = paramList;
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        try {
            JSONArray trackingEvents = object.getJSONArray("trackingEvents");
            ArrayList<Map<String, String>> trackingEventList = new ArrayList<Map<String, String>>();

            for (int i = 0; i < trackingEvents.length(); ++i) {
                JSONObject eventObject = trackingEvents.getJSONObject(i);
                Map<String, String> entryList = new HashMap<>();
                Iterator<?> keys = eventObject.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    entryList.put(key, eventObject.getString(key));
                }

                trackingEventList.add(entryList);
            }

            // Assigned only after every entry parses, so one bad entry leaves trackingEvents null
            // rather than partial.
            this.trackingEvents = trackingEventList;
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        // This map is built locally and always assigned, so getNotification never sees a null map,
        // though the map may be empty.
        Map<String, Map<String, String>> notifications = new HashMap<>();

        try
        {
            if (object.has("notification"))
            {
                JSONObject notification = object.getJSONObject("notification");
                notifications.put(getEventName(), StringUtils.toStringMap(notification));
            }
        }
        catch (Exception e)
        {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        try {
            if (object.has("notifications")) {
                JSONObject notificationsObject = object.getJSONObject("notifications");
                Iterator<?> keys = notificationsObject.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    // Keys ending in -ios are dropped, and -android suffixes are stripped, so
                    // tap-android is stored as tap. A later key with the same resulting name
                    // overwrites the singular notification or an earlier entry. If reading a key
                    // fails, entries stored before it are kept.
                    if(key.endsWith("-ios")){continue;}
                    Map<String, String> entryList = StringUtils.toStringMap(notificationsObject.getJSONObject(key));
                    if(key.endsWith("-android")){
                        key = key.replace("-android", "");
                    }
                    notifications.put(key, entryList);
                }
            }
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        this.notifications = notifications;
    }

    /**
     * Returns null when nothing was stored under the given key.
     */
    public final Map<String, String> getNotification(String platform) {
        return notifications.get(platform);
    }
}
