/*
 * Names one tracking event; this constructor leaves progress unset.
 */
package com.obleno.sdk.tracking;

public final class TrackingEntry {

   Progress progress;
   String   name;

   public TrackingEntry(final String eventName) {
      name = eventName;
   }
}
