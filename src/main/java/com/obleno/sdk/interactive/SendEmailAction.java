/*
 * Opens a mail app with a recipient, plus an optional subject and body, taken from the request's
 * params, and reports the outcome to the action's listener. It reports "presented" when an app was
 * started and "error" otherwise, then finishes the action once.
 */
package com.obleno.sdk.interactive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

public final class SendEmailAction extends InteractiveAction {
    public SendEmailAction(FinishedElement request) {
        super(request);
    }


    @Override
    public final void perform(final Context context) {
        try {
            // Without an email the action fails at once; the return keeps finish from running a
            // second time.
            if (!request.params.containsKey("email")) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "email missing");

                failAndFinish();
                return;
            }

            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            // The flag lets startActivity work from a context that is not an activity.
            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps; the recipient
            // goes in EXTRA_EMAIL as a one-element array.
            mailIntent.setData(Uri.parse("mailto:"));

            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{request.params.get("email")});

            if (request.params.containsKey("subject")) {
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, request.params.get("subject"));
            }

            if (request.params.containsKey("content")) {
                mailIntent.putExtra(Intent.EXTRA_TEXT, request.params.get("content"));
            }

            if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mailIntent);
                reportEvent("presented");
            } else {
                reportEvent("error");

                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Did not find any applications that handle mailto:");
            }
        } catch (Exception e) {
            reportEvent("error");
        }

        finish();
    }}
