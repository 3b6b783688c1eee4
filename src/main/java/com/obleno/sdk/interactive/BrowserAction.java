/*
 * Opens the ad's "url" parameter in whatever activity handles a VIEW intent for it, then finishes;
 * a missing url fails the action instead.
 */
package com.obleno.sdk.interactive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

public final class BrowserAction extends InteractiveAction {

    public BrowserAction(FinishedElement element) {
        super(element);
    }

    @Override
    public final void perform(Context context) {
        if (request.params.containsKey("url")) {
            final String urlString = request.params.get("url");
            // Any exception from building or starting the intent, for instance no activity to
            // handle the URI, is logged and reported as "error" rather than thrown, and finish()
            // runs in both cases.
            try {
                Intent urlIntent = new Intent("android.intent.action.VIEW");
                urlIntent.setData(Uri.parse(urlString));
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(urlIntent);
                reportEvent("started");
            } catch (Exception exception) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Browser app missing or scheme missing from url");
                reportEvent("error");
            }
            finish();
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "url missing");
            failAndFinish();
        }
    }
}
