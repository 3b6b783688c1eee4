/*
 * Maps a request's action type to a new InteractiveAction of the matching class, one instance per
 * call. The action is only built: the caller sets its listener and calls perform. A null or
 * UNKNOWN type, or any type without a case, gives null after a log line, so callers must check for
 * it.
 */
package com.obleno.sdk.interactive.base;

import com.obleno.sdk.interactive.BrowserAction;
import com.obleno.sdk.interactive.CalendarAction;
import com.obleno.sdk.interactive.CallAction;
import com.obleno.sdk.interactive.ImageDownloadAction;
import com.obleno.sdk.interactive.PassFileAction;
import com.obleno.sdk.interactive.NavigationAction;
import com.obleno.sdk.interactive.PermissionAction;
import com.obleno.sdk.interactive.MediaFileAction;
import com.obleno.sdk.interactive.SendEmailAction;
import com.obleno.sdk.interactive.SkipAdAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

public final class ActionFactory {

    public static InteractiveAction create(FinishedElement request) {

        // A null request throws here; only a null action type is handled.
        if (request.actionType == null) {
            com.obleno.sdk.log.Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Received NULL action!");
            return null;
        }

        switch (request.actionType) {
            case NAVIGATE:
                return new NavigationAction(request);
            case BROWSE:
                return new BrowserAction(request);
            case CALL:
                return new CallAction(request);
            case CALENDAR:
                return new CalendarAction(request);
            case SKIP_AD:
                return new SkipAdAction(request);
            case SEND_EMAIL:
                return new SendEmailAction(request);
            case DOWNLOAD_PASS_FILE:
                return new PassFileAction(request);
            case PLAY_MEDIA_FILE:
                return new MediaFileAction(request);
            case DOWNLOAD_IMAGE_FILE:
                return new ImageDownloadAction(request);
            case PERMISSION:
                return new PermissionAction(request);
            case UNKNOWN:
                com.obleno.sdk.log.Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Received unknown action! Do nothing...");
                return null;
        }

        // Reached only by action types with no case above.
        com.obleno.sdk.log.Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Interactive Action not defined");

        return null;
    }}
