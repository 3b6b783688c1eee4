/*
 * Pairs an SDK event type with the ad it concerns, and exposes that ad as metadata only when it is
 * an AdMetadata.
 */
package com.obleno.sdk.core;

import com.obleno.sdk.Ad;
import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.ads.AdMetadata;

final public class AdEventInfo implements SdkEvent {
  private SdkEvent.EventType eventType;
  private Ad ad;

  public AdEventInfo(SdkEvent.EventType eventType, Ad ad) {
    this.eventType = eventType;
    this.ad = ad;
  }

  @Override
  public final SdkEvent.EventType getType() {
    return this.eventType;
  }

  /**
   * The ad break metadata, or null when the event concerns no AdMetadata.
   */
  @Override
  public final AdMetadata getData() {
    return this.ad instanceof AdMetadata ? (AdMetadata) this.ad : null;
  }

  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(super.toString());
    stringBuilder.append("\nAdEventType: ");
    stringBuilder.append(this.eventType.toString());
    stringBuilder.append("\nAdData: ");
    // A null ad appends the text null instead of failing; a null eventType would already have
    // thrown on the line above.
    stringBuilder.append(this.ad != null ? this.ad.toString() : null);
    return stringBuilder.toString();
  }
}
