/*
 * Requests ads for the given parameters and reports the results to the callback.
 */
package com.obleno.sdk.model;

import com.obleno.sdk.listeners.MultiLoadCallback;

public interface AdRequester {
  void request(AdRequestParams params, MultiLoadCallback callback);
}
