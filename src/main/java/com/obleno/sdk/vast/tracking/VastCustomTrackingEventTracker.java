/*
 * Custom tracking-event tracker built from a URL alone; it passes a null track id to Tracker, and
 * toString prints that null.
 */
package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

public final class VastCustomTrackingEventTracker
  extends Tracker
{
  public VastCustomTrackingEventTracker(String baseUrl)
  {
    super(baseUrl, null);
  }
  
  public final String toString()
  {
    return "VastCustomTrackingEventTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
