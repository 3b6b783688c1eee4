package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

/**
 * Tracker for a VAST click URL; the constructor passes both strings straight to Tracker.
 */
public final class VastClickTracker
  extends Tracker
{
  public VastClickTracker(String paramString1, String paramString2)
  {
    super(paramString1, paramString2);
  }
  
  public final String toString()
  {
    return "VastClickTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
