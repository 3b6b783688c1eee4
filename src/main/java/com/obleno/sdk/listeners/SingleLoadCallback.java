/*
 * Callback for loading one VAST ad: it receives either the loaded ad or an AdError.
 */
package com.obleno.sdk.listeners;

import com.obleno.sdk.AdError;
import com.obleno.sdk.vast.VastAd;

public abstract interface SingleLoadCallback
{
  public abstract void onAdLoaded(VastAd ad);
  
  public abstract void onError(AdError error);
}
