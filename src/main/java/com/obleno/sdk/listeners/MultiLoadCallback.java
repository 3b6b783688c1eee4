/*
 * Callback for a load that yields several VAST ads: onLoaded receives the list and onError an
 * AdError.
 */
package com.obleno.sdk.listeners;

import com.obleno.sdk.AdError;
import com.obleno.sdk.vast.VastAd;

import java.util.ArrayList;

public abstract interface MultiLoadCallback
{
  public abstract void onError(AdError error);
  
  public abstract void onLoaded(ArrayList<VastAd> ads);
}
