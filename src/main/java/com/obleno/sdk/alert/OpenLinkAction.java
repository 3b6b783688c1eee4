/*
 * JSON action for the default Open link button, with id BROWSE and params.url; url is assigned
 * first because the params initializer reads it.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.vast.model.interactive.action.ActionType;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenLinkAction extends JSONObject {
    final String url;

    OpenLinkAction(NotificationDialog notificationDialog, String url) throws JSONException {
        this.url = url;
        put("id", ActionType.BROWSE);
        put("params", new JSONObject() {
            {
                put("url", OpenLinkAction.this.url);
            }
        });
    }
}
