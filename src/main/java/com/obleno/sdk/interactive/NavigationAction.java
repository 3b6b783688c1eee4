/*
 * Opens a map or navigation app at the place the ad names, either a free-text "query" or a
 * latitude/longitude pair with an optional label. perform builds a URI string, optionally pins the
 * intent to an app chosen by "navigationApp", and if that app is absent retries without a package,
 * using "fallbackUri" when given. It finishes on every path except a missing query and coordinate
 * pair, which fails instead.
 */
package com.obleno.sdk.interactive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

public final class NavigationAction extends InteractiveAction {

    public NavigationAction(FinishedElement element) {
        super(element);
    }

    @Override
    public final void perform(Context context) {
        String mapValue = null;
        if (this.request.params.containsKey("query") || this.request.params.containsKey("latitude") && this.request.params.containsKey("longitude")) {
            if (this.request.params.containsKey("query")) {
                // The query value is used unchanged as the whole URI string, e.g.
                // "geo:0,0?q=cafe"; "" + turns a null value into the text "null".
                mapValue = "" + this.request.params.get("query");
            } else {
                String latitude = this.request.params.get("latitude");
                String longitude = this.request.params.get("longitude");
                if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
                    String latLon = latitude + "," + longitude;
                    // E.g. latitude "52.5", longitude "13.4" and label "Main St" give
                    // "geo:0,0?q=52.5,13.4(Main%20St)"; the label is URI-encoded but the
                    // coordinates are not.
                    mapValue = "geo:0,0?q=" + latLon;
                    String locationLabel = this.request.params.get("label");
                    if (locationLabel != null && !locationLabel.isEmpty()) {
                        mapValue = mapValue + "(" + Uri.encode(locationLabel) + ")";
                    }
                } else {
                    // Empty coordinates report "error" but leave mapValue null, so no intent is
                    // started and the method still reaches finish.
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "latitude or longitude are null or empty");
                    this.reportEvent("error");
                }
            }

            if (mapValue != null && !mapValue.isEmpty()) {
                String packageName = null;
                // Maps the navigationApp value, ignoring case, to a fixed package name; an unknown
                // value leaves packageName null, so the intent is not restricted to one app.
                if (this.request.params.get("navigationApp") != null) {
                    String navType = this.request.params.get("navigationApp");
                    if (navType.equalsIgnoreCase("here")) {
                        packageName = "com.here.app.maps";
                    } else if (navType.equalsIgnoreCase("waze")) {
                        packageName = "com.waze";
                    } else if (navType.equalsIgnoreCase("osm")) {
                        packageName = "net.osmand";
                    } else if (navType.equalsIgnoreCase("gmaps")) {
                        packageName = "com.google.android.apps.maps";
                    } else if (navType.equalsIgnoreCase("sygic")) {
                        packageName = "com.sygic.aura";
                    } else if (navType.equalsIgnoreCase("igo")) {
                        packageName = "com.nng.igo.primong.igoworld";
                    }
                }

                Intent mapIntent = new Intent("android.intent.action.VIEW", Uri.parse(mapValue));
                mapIntent.setPackage(packageName);
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when the pinned package is not installed, or when
                // no app handles the URI at all; either way the fallback below runs.
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(mapIntent);
                    this.reportEvent("started");
                } else {
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Requested navigation app missing. Fallback to default navigation app");
                    String fallbackLink = this.request.params.get("fallbackUri");
                    // Clearing the package lets any app handle the fallback URI, or without one the
                    // same map URI.
                    mapIntent.setPackage(null);
                    if (fallbackLink != null && !fallbackLink.isEmpty()) {
                        this.reportEvent("fallback");
                        mapIntent.setData(Uri.parse(fallbackLink));
                    }

                    if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(mapIntent);
                    } else {
                        Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Error starting navigation intent");
                        this.reportEvent("error");
                    }
                }
            }
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "latitude,longitude and/or query missing");
            this.failAndFinish();
            return;
        }

        this.finish();
    }
}
