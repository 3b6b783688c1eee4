/*
 * Custom click tracker that passes its URL and track id to Tracker; toString shows both with its
 * class name.
 */
package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

public final class VastCustomClickTracker
  extends Tracker
{
  public VastCustomClickTracker(String baseUrl, String trackId)
  {
    super(baseUrl, trackId);
  }
  
  public final String toString()
  {
    return "VastCustomClickTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
