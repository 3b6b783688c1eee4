/*
 * Checks that the ad carries a valid "mediaFile" URL and a whole, non-negative
 * "mediaFileDuration", then reports "extended"; otherwise it logs and fails.
 */
package com.obleno.sdk.interactive;

import android.content.Context;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

public final class MediaFileAction extends InteractiveAction {
    public MediaFileAction(FinishedElement element) {
        super(element);
    }

    @Override
    public final void perform(Context context) {
        String duration = this.request.params.get("mediaFileDuration");
        long durationMillis = -1L;
        try {
            durationMillis = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            // A missing duration, or one that is not a whole number, stays -1 and fails the action.
        }
        // E.g. duration "0" passes while "-5" or "2.5" fails; what counts as a valid URL is
        // decided by StringUtils.isValidUrl.
        if (StringUtils.isValidUrl(this.request.params.get("mediaFile")) && durationMillis >= 0L) {
            this.reportEvent("extended");
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "mediaFile missing from Ad and/or mediaFileDuration invalid");
            this.failAndFinish();
        }

    }
}
