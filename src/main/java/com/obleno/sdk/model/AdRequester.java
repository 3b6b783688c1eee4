package com.obleno.sdk.model;

import com.obleno.sdk.listeners.MultiLoadCallback;

public interface AdRequester {
  void onResponse(AdRequestParams reason, MultiLoadCallback callback);
}
