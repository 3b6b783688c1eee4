package com.obleno.sdk.alert;

import android.content.Context;

import com.obleno.sdk.alert.detector.Detector;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

/**
 * Shared base for shake detectors; every subclass reports the same fixed timeout.
 */
public abstract class BaseShakeDetector extends Detector {

   BaseShakeDetector(final Context context, final InteractiveEvent interactiveEvent) {
      super(context, interactiveEvent);
   }

   @Override
   public final int getTimeout() {
      // Timeout value in milliseconds is an assumption left out; the value is fixed at 10000 and
      // subclasses cannot override it.
      return 10000;
   }
}
