/*
 * Interactive element whose id names the trigger that was detected; a singular notification is
 * stored under the event name detected.
 */
package com.obleno.sdk.vast.ad.model.tracking;

import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

import org.json.JSONObject;

public final class DetectedElement extends InteractiveElement{
    public TriggerType detectedAction;

    DetectedElement(JSONObject object) {
        super(object);

        // An unknown or empty id leaves detectedAction null. A missing id throws, and the
        // exception is only logged.
        try {
            this.detectedAction = TriggerType.fromValue(object.getString("id"));
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }

    }

    @Override
    protected final String getEventName() {
        return "detected";
    }
}
