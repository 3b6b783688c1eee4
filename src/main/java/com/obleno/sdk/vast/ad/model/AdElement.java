package com.obleno.sdk.vast.ad.model;

import com.obleno.sdk.tracking.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields shared by linear and nonlinear elements; all collections start null.
 */
public class AdElement {

    public HashMap<String, Object> extras;
    public int priority;
    public ArrayList<String> attributes;
    public ArrayList<Tracker> impressionTrackers;
    public ArrayList<Tracker> clickTrackers;
}
