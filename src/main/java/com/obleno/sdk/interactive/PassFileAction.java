/*
 * Opens a pass file by its URL and MIME type in any browsable app that handles it; when none does
 * and "fallbackImageURL" is set, it hands the same request to an ImageDownloadAction, which
 * downloads that image instead. Then it finishes; a missing passMimeType or passFileURL fails the
 * action.
 */
package com.obleno.sdk.interactive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

public final class PassFileAction extends InteractiveAction {
    /**
     * Holds the delegated ImageDownloadAction, which shares this action's listener, so it stays
     * referenced while its download runs after this action finishes.
     */
    InteractiveAction fallbackAction;

    public PassFileAction(FinishedElement element) {
        super(element);
    }

    @Override
    public final void perform(Context context) {
        String passFileURL;
        if (this.request.params.containsKey("passMimeType") && this.request.params.containsKey("passFileURL")) {
            String passMimeType = this.request.params.get("passMimeType");
            passFileURL = this.request.params.get("passFileURL");
            Uri passFileUri = Uri.parse(passFileURL);
            Intent passFileIntent = new Intent();
            passFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            passFileIntent.setAction("android.intent.action.VIEW");
            passFileIntent.addCategory("android.intent.category.BROWSABLE");
            passFileIntent.setDataAndType(passFileUri, passMimeType);
            if (passFileIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(passFileIntent);
                this.reportEvent("presented");
            } else if (this.request.params.get("fallbackImageURL") != null) {
                this.reportEvent("fallback");
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "No passfile applications found");
                // The same request is passed on, so ImageDownloadAction sees passFileURL and
                // therefore takes its image from fallbackImageURL.
                this.fallbackAction = new ImageDownloadAction(this.request);
                this.fallbackAction.setListener(this.listener);
                this.fallbackAction.perform(context);
            } else {
                this.reportEvent("error");
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "No passfile applications found & no image fallback set");
            }

            // finish() runs even when the fallback download is still pending; the fallback
            // finishes separately through its own receiver.
            this.finish();
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "passMimeType or passFileURL missing");
            this.failAndFinish();
        }
    }
}
