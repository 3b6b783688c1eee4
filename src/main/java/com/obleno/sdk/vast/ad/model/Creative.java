package com.obleno.sdk.vast.ad.model;

import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;

import java.util.ArrayList;

/**
 * Data holder for one creative. Only the first five lists are created empty; icons, errorTrackers and
 * companionCreatives stay null until assigned.
 */
public final class Creative {
	/* Ad UUID */
	public String	id;
	
	/* Mode for ad. "normal" or "overlay" */
	public String mode = "normal";
	
	/* 
	 * For linear creatives: The expected duration of playback at normal speed of the video/audio creative. Formatted as 
	 * HH:MM:SS where HH is hours, MM is minutes, and SS is seconds. Optionally, milliseconds may be included and separated from 
	 * the rest of the timestamp by a period. The timestamp must be equal to or greater than zero.
	 * 
	 * For nonlinear creatives: This value is irrelevant (should be 0) as it does not make sense to apply a duration value to a 
	 * static graphic creative that is viewed non-linearly.
	 */
	public int		duration;
	
	/* The text of the ad's extensions, followed by that of each wrapper's extensions. */
	public String 	extensionsText;
	
	/* List of the impression trackers that are supposed to be fired. */
	public ArrayList<Tracker> impressionTrackers 	= new ArrayList<Tracker>();

	/* List of the external tag impression trackers. */
	public ArrayList 	externalTagImpressions			= new ArrayList();
	
	/* List of the AdSystem names of the ad and its wrappers. */
	public ArrayList	adSystems					= new ArrayList();

	/* List of URL patterns for icons. */	 
	public ArrayList	icons;
	
	/* List of URL patterns for companion ads. */	 
	public ArrayList	companionAds			= new ArrayList();

	/* The error trackers. */
	public ArrayList errorTrackers;

	/* Extra information that is provided in the VAST Ad document. This may vary between creatives in a given Ad. */
	public String 		adContext = "";
	
	/* If there are multiple linear creatives in an Ad, the position is the recommended play order of the creatives. 
	 * This value is not set on non linear creatives.
	 */
	public int			position = -1;
	
	/* The format of the nonlinear creative. This value is only set on non linear creatives. */
	public String 		format = "";

    /**
     * Stays null unless interactive event data is attached.
     */
    public InteractiveEventList interactive;

    public String adSystem;

    public String adTitle;

    /* The companion creatives of the ad; the first one's tracking events reach the loaded ad. */
    public ArrayList<CompanionAd> companionCreatives;

    /* The linear creative */
    public Linear linear;
	
}
