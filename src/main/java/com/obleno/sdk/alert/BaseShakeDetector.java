package com.obleno.sdk.alert;

import android.content.Context;

import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

/**
 * Shared base for shake detectors; every subclass reports the same fixed timeout.
 */
public abstract class BaseShakeDetector extends BaseDetector {

   BaseShakeDetector(final Context context, final InteractiveEvent interactiveEvent) {
      super(context, interactiveEvent);
   }

   /**
    * The detector's time limit, unless the event's mExtendableTimeInMillis gives another.
    */
   @Override
   protected final int computeDelay() {
      // The timeout in milliseconds is fixed at 10000 and
      // subclasses cannot override it.
      return 10000;
   }
}
