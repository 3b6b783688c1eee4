/*
 * Receives an action's events, with or without extra params, and its end.
 */
package com.obleno.sdk.interactive.base;

import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.util.Map;

public interface ActionListener {
    void onEvent(String event, FinishedElement element);
    void onEventWithParams(String event, FinishedElement element, Map<String, String> params);
    void onFinished(InteractiveAction action);
}
