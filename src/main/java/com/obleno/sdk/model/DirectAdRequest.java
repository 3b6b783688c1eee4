/*
 * Request parameters that name one ad URL directly, client-side by default.
 */
package com.obleno.sdk.model;

import com.obleno.sdk.Ad;

public final class DirectAdRequest extends AdRequestParams {
  public String adUrl;
  public Ad.AdMode deliveryType = Ad.AdMode.CLIENT_SIDE;
}
