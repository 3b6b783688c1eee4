package com.obleno.sdk.vast.ad.model;

import com.obleno.sdk.tracking.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields shared by linear and nonlinear elements; all collections start null. As BaseAd fills
 * them from a creative: trackingEvents holds the tracking events by event name, duration the length in
 * seconds (linear) or -1 (non-linear), clickThroughUrls the click-through URLs, clickTrackers the
 * ClickTracking trackers and customClickTrackers the CustomClick trackers.
 */
public class AdElement {

    public HashMap<String, Object> trackingEvents;
    public int duration;
    public ArrayList<String> clickThroughUrls;
    public ArrayList<Tracker> customClickTrackers;
    public ArrayList<Tracker> clickTrackers;
}
