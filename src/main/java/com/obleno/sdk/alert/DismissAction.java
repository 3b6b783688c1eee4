/*
 * JSON action object holding only the dismiss id that createButton checks for a countdown.
 */
package com.obleno.sdk.alert;

import org.json.JSONException;
import org.json.JSONObject;

final class DismissAction extends JSONObject {
    DismissAction(NotificationDialog notificationDialog) throws JSONException {
        put("id", "in-app-notification-dismiss");
    }
}
