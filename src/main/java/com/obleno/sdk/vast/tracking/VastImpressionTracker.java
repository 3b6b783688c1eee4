package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

/**
 * Tracker for a VAST impression URL; both strings go straight to Tracker.
 */
public final class VastImpressionTracker
  extends Tracker
{
  public VastImpressionTracker(String paramString1, String paramString2)
  {
    super(paramString1, paramString2);
  }
  
  public final String toString()
  {
    return "VastImpressionTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
