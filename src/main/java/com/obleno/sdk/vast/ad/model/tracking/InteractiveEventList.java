/*
 * Parses a JSON string holding an events array into InteractiveEvent objects. events is never
 * null; it is empty when the string is invalid or has no events array.
 */
package com.obleno.sdk.vast.ad.model.tracking;

import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InteractiveEventList {
    public List<InteractiveEvent> events;

    public InteractiveEventList(String string) {
        List<InteractiveEvent> list = new ArrayList<>();

        try {
            JSONObject parser = new JSONObject(string);

            if (parser.has("events")) {
                JSONArray array = parser.getJSONArray("events");

                for (int i = 0; i < array.length(); i++) {
                    // The cast throws on a non-object entry, which ends parsing. Events already
                    // added are kept, because the list is assigned outside the try block.
                    JSONObject eventObject = (JSONObject) array.get(i);
                    InteractiveEvent event = new InteractiveEvent(eventObject);
                    list.add(event);
                }
            }
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        this.events = list;
    }
}
