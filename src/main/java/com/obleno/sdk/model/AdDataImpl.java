package com.obleno.sdk.model;

import com.obleno.sdk.tracking.TrackingDispatcher;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;

/**
 * The ad the loader delivers. dispatcher fires the ad's trackers: its trackingModel holds the
 * impressions (events), the linear tracking events by name (trackingEvents) and the first
 * companion's tracking events (companionTrackingEvents). interactiveInfo is the interactive part from AdParameters.
 */
public final class AdDataImpl extends AdResponse {
  public TrackingDispatcher dispatcher;
  public InteractiveEventList interactiveInfo;
}
