/*
 * Tracking-event tracker built from a URL alone, with a null track id that toString prints.
 */
package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

public final class VastTrackingEventTracker
  extends Tracker
{
  public VastTrackingEventTracker(String baseUrl)
  {
    super(baseUrl, null);
  }
  
  public final String toString()
  {
    return "VastTrackingEventTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
