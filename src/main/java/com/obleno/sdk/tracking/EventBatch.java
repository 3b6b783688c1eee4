/*
 * Groups a list of trackers with two maps of tracking event data.
 */
package com.obleno.sdk.tracking;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventBatch {
    public ArrayList<Tracker> events;
    public HashMap<String, Object> companionTrackingEvents;
    public HashMap<String, Object> trackingEvents;
}
