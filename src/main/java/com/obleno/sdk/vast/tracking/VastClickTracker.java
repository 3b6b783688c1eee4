/*
 * Click tracker that passes its URL and track id to Tracker and prints both in toString.
 */
package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

public final class VastClickTracker
  extends Tracker
{
  public VastClickTracker(String baseUrl, String trackId)
  {
    super(baseUrl, trackId);
  }
  
  public final String toString()
  {
    return "VastClickTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
