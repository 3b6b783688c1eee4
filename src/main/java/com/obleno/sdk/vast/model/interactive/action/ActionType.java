/*
 * Maps action ids from interactive JSON to constants, ignoring case.
 */
package com.obleno.sdk.vast.model.interactive.action;

public enum ActionType {
    UNKNOWN ("unknown"),
    DOWNLOAD_PASS_FILE("downloadPassFile"),
    DOWNLOAD_IMAGE_FILE("downloadImageFile"),
    CALL("call"),
    SEND_EMAIL("sendEmail"),
    NAVIGATE("navigate"),
    BROWSE("browse"),
    SKIP_AD("skip"),
    PERMISSION("permission"),
    CALENDAR("calendar"),
    PLAY_MEDIA_FILE("playMediaFile");

    String value;

    ActionType(String value) {
        this.value = value;
    }

    /**
     * Null or empty input gives null, not UNKNOWN. Unrecognized text such as share gives UNKNOWN,
     * and the text unknown also matches UNKNOWN.
     */
    public static ActionType fromValue(String value) {
        if(value == null || value.isEmpty()) return null;

        for (final ActionType action : ActionType.values()) {
            if (value.equalsIgnoreCase(action.value)) {
                return action;
            }
        }

        return UNKNOWN;
    }
}
