package com.obleno.sdk.vast.ad.model;

import com.obleno.sdk.tracking.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields shared by linear and nonlinear elements; all collections start null. As BaseAd fills
 * them from a creative: extras holds the tracking events by event name, priority the duration in
 * seconds (linear) or the non-linear flag, attributes the click-through URLs, clickTrackers the
 * ClickTracking trackers and impressionTrackers the CustomClick trackers.
 */
public class AdElement {

    public HashMap<String, Object> extras;
    public int priority;
    public ArrayList<String> attributes;
    public ArrayList<Tracker> impressionTrackers;
    public ArrayList<Tracker> clickTrackers;
}
