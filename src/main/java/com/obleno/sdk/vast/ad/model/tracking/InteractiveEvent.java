/*
 * Builds an event's trigger from its method key and its action from its actionType key; each stays
 * null when its key is absent.
 */
package com.obleno.sdk.vast.ad.model.tracking;

import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;

import org.json.JSONObject;

public final class InteractiveEvent {
    public FinishedElement actionType;
    public DetectedElement method;

    public InteractiveEvent(JSONObject object) {
        // Both reads share one try block, so if method is not an object, the exception also skips
        // parsing actionType.
        try {
            if(object.has("method"))
            {
                JSONObject method = object.getJSONObject("method");
                this.method = new DetectedElement(method);
            }

            if(object.has("actionType"))
            {
                JSONObject actionType = object.getJSONObject("actionType");
                this.actionType = new FinishedElement(actionType);
            }
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }

    }
}
