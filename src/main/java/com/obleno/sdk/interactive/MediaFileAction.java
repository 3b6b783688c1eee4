package com.obleno.sdk.interactive;

import android.content.Context;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils2;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

/**
 * Reports "extended" only for a valid mediaFile URI with a non-negative duration; a duration of 0
 * passes.
 */
public final class MediaFileAction extends InteractiveAction {
    public MediaFileAction(FinishedElement element) {
        super(element);
    }

    @Override
    public final void perform(Context context) {
        String duration = this.request.params.get("mediaFileDuration");
        // A missing duration fails the action before any parsing.
        if (StringUtils2.isValidUrl(this.request.params.get("mediaFile")) && duration != null && Long.parseLong(duration) >= 0L) {
            this.reportEvent("extended");
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "mediaFile missing from Ad and/or mediaFileDuration invalid");
            this.failAndFinish();
        }

    }
}
