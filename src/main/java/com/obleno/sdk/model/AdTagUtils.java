/*
 * Describes ad zones and serializes a list of them to a JSON array string, writing only the fields
 * that are set.
 */
package com.obleno.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AdTagUtils {

  public int zoneId = 0;
  public String zoneAlias = "";
  public int maxAds = 0;
  public int maxDuration = 0;

  private AdTagUtils() {
  }

  public static String toJsonArray(final List<AdTagUtils> zones) {
    String jsonArray = null;
    // Null or empty input returns null, not an empty array.
    if (zones != null && zones.size() > 0) {
      List<HashMap<String, Object>> tmpZoneIds = new ArrayList<>();

      for (final AdTagUtils zone : zones) {
        tmpZoneIds.add(new HashMap<String, Object>() {
          {
            // A positive zoneId takes precedence over zoneAlias, and otherwise the alias is
            // written even when empty; for example zoneId 0, alias pre, maxAds 2 and maxDuration 0
            // give an object holding only zoneAlias pre and maxAds 2.
            if (zone.zoneId > 0) {
              put("zoneId", zone.zoneId);
            } else {
              put("zoneAlias", zone.zoneAlias);
            }

            if (zone.maxAds > 0) {
              put("maxAds", zone.maxAds);
            }

            if (zone.maxDuration > 0) {
              put("maxDuration", zone.maxDuration);
            }
          }
        });
      }

      jsonArray = new JSONArray(tmpZoneIds).toString();
    }

    return jsonArray;
  }
}
