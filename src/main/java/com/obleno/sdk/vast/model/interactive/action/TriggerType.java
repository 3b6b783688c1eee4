/*
 * Maps trigger ids to constants, ignoring case; DIALOG's id is in-app-notification.
 */
package com.obleno.sdk.vast.model.interactive.action;

public enum TriggerType {
    SHAKE("shake"),
    TAP("tap"),
    SPEECH("speech"),
    DIALOG("in-app-notification");

    public String value;

    TriggerType(String value) {
        this.value = value;
    }

    /**
     * Unlike ActionType, unmatched and empty values both give null, so null covers both absent and
     * unrecognized ids.
     */
    public static TriggerType fromValue(String value) {
        if(value == null || value.isEmpty()) return null;

        for (final TriggerType method : TriggerType.values()) {
            if (value.equalsIgnoreCase(method.value)) {
                return method;
            }
        }
        return null;
    }
}
