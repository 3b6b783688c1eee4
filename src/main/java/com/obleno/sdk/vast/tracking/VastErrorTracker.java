/*
 * Error tracker that passes its URL and track id to Tracker. The two-argument constructor
 * delegates to the three-argument one with a zero byte, and toString shows both values.
 */
package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

public final class VastErrorTracker
  extends Tracker
{
  public VastErrorTracker(String baseUrl, String trackId)
  {
    this(baseUrl, trackId, (byte)0);
  }
  
  // the byte argument is not used
  public VastErrorTracker(String baseUrl, String trackId, byte ignored)
  {
    super(baseUrl, trackId);
  }
  
  public final String toString()
  {
    return "VastErrorTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
