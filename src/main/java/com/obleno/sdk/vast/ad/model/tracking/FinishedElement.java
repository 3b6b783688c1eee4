/*
 * Interactive element whose id names the action to run; a singular notification is stored under
 * the event name finished.
 */
package com.obleno.sdk.vast.ad.model.tracking;

import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.vast.model.interactive.action.ActionType;

import org.json.JSONObject;

public final class FinishedElement extends InteractiveElement {
    public ActionType actionType;

    public FinishedElement(JSONObject object) {
        super(object);

        // Unknown ids become UNKNOWN and an empty id becomes null. A missing id is logged and
        // leaves actionType null.
        try {
            this.actionType = ActionType.fromValue(object.getString("id"));
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    protected final String getEventName() {
        return "finished";
    }
}
