/*
 * Impression tracker that passes its URL and track id to Tracker; toString shows both with its
 * class name.
 */
package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

public final class VastImpressionTracker
  extends Tracker
{
  public VastImpressionTracker(String baseUrl, String trackId)
  {
    super(baseUrl, trackId);
  }
  
  public final String toString()
  {
    return "VastImpressionTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
