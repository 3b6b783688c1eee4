package com.obleno.sdk.core;

import com.obleno.sdk.Ad;
import com.obleno.sdk.SdkEvent;

/**
 * Pairs a detection result with the ad it concerns, mainly for debug text.
 */
final public class AdEventInfo implements SdkEvent {
  private SdkEvent.DetectionResult eventType;
  private Ad ad;

  public AdEventInfo(SdkEvent.DetectionResult eventType, Ad ad) {
    this.eventType = eventType;
    this.ad = ad;
  }

  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(super.toString());
    stringBuilder.append("\nAdEventType: ");
    // eventType must not be null here, or toString throws NullPointerException.
    stringBuilder.append(this.eventType.toString());
    stringBuilder.append("\nAdData: ");
    Object object = this.ad;
    if (object != null) {
      object = object.toString();
    } else {
      object = null;
    }
    stringBuilder.append((String)object);
    return stringBuilder.toString();
  }
}
