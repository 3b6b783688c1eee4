package com.obleno.sdk.model;

import com.obleno.sdk.tracking.TrackingDispatcher;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;

public final class AdDataImpl extends AdResponse {
  public TrackingDispatcher creative;
  public InteractiveEventList tracking;
}
