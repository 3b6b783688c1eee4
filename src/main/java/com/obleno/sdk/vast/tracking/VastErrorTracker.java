package com.obleno.sdk.vast.tracking;

import com.obleno.sdk.tracking.Tracker;

/**
 * Tracker for a VAST error URL; both constructors end in the same Tracker constructor.
 */
public final class VastErrorTracker
  extends Tracker
{
  public VastErrorTracker(String paramString1, String paramString2)
  {
    // Delegates with a zero byte so both constructors build the same object.
    this(paramString1, paramString2, (byte)0);
  }
  
  // the byte argument is not used
  public VastErrorTracker(String paramString1, String paramString2, byte paramByte)
  {
    super(paramString1, paramString2);
  }
  
  public final String toString()
  {
    return "VastErrorTracker [" + this.baseUrl + " , " + this.trackId + "]";
  }
}
