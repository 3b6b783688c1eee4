/*
 * Starts a phone call or opens the dialer for the ad's "number" parameter and reports its
 * progress. perform picks CALL only when directCall is "true", CALL_PHONE is held and
 * StringUtils.isPhoneReady returns true; otherwise it uses DIAL and, if a direct call was asked
 * for, reports "fallback". When call events are tracked and READ_PHONE_STATE is held, the inner
 * CallStateListener is registered on the shared telephonyManager and reports "started" and
 * "stopped" itself, then finishes the action; otherwise perform finishes after starting the
 * intent.
 */
package com.obleno.sdk.interactive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class CallAction extends InteractiveAction {
    /**
     * Shared with CallStateListener, which uses it to stop listening once the call ends.
     */
    TelephonyManager telephonyManager;
    /**
     * Null unless perform created a listener; perform checks it to decide whether to finish
     * itself.
     */
    private CallStateListener callStateListener;

    public CallAction(FinishedElement element) {
        super(element);
    }

    /**
     * True when any tracking event map has a "started" or "stopped" key, meaning call progress is
     * tracked; a null list gives false.
     */
    private static Boolean hasCallEvent(FinishedElement element) {
        // The do/while with a break is a plain iteration: it stops at the first map with either
        // key or when the iterator runs out.
        ArrayList<Map<String, String>> events = element.trackingEvents;
        if (events != null) {
            Iterator<Map<String, String>> iterator = events.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                Map<String, String> eventParameters = iterator.next();
                if (eventParameters.containsKey("started") || eventParameters.containsKey("stopped")) {
                    return true;
                }
            } while(true);
        }

        return false;
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public final void perform(Context context) {
        String intentActionType;
        if (this.request.params.containsKey("number")) {
            String phoneUri = "tel:" + this.request.params.get("number");
            Boolean hasCallPermission = context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
            Boolean hasReadPhoneStatePermission = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
            Boolean hasCallEvent = hasCallEvent(this.request);
            // Boolean.valueOf gives true only for "true", ignoring case, so "yes" or "1" leaves
            // direct calling off; a missing key also means false.
            Boolean isDirectCallEnabled = this.request.params.containsKey("directCall") ? Boolean.valueOf(this.request.params.get("directCall")).booleanValue() : false;
            // The string "phone" is the value of Context.TELEPHONY_SERVICE.
            this.telephonyManager = (TelephonyManager)context.getSystemService("phone");
            Boolean isPhoneReady = StringUtils.isPhoneReady(this.telephonyManager);
            // E.g. directCall "true" with CALL_PHONE granted but isPhoneReady false takes the DIAL
            // branch and reports "fallback".
            if (isDirectCallEnabled && hasCallPermission && isPhoneReady) {
                intentActionType = "android.intent.action.CALL";
                if (hasCallEvent.booleanValue()) {
                    if (hasReadPhoneStatePermission) {
                        try {
                            this.callStateListener = new CallStateListener();
                            this.telephonyManager.listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        } catch (Exception exception) {
                            Logger.debug(LogChannel.ERRORS, "InteractiveAds", exception.getClass().getSimpleName() + ": " + exception.getMessage());
                        }
                    } else {
                        Logger.debug(LogChannel.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: android.permission.READ_PHONE_STATE required by PhoneStateListener");
                    }
                }
            } else {
                intentActionType = "android.intent.action.DIAL";
                // Without a directCall request the dialer is the expected path, so no fallback is
                // reported.
                if (isDirectCallEnabled) {
                    if (!hasCallPermission) {
                        Logger.debug(LogChannel.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: android.permission.CALL_PHONE required by intent");
                    }

                    this.reportEvent("fallback");
                }
            }

            Intent phoneIntent = new Intent(intentActionType);
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            phoneIntent.setData(Uri.parse(phoneUri));
            try {
                if (phoneIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(phoneIntent);
                    // Operator precedence makes this !hasCallEvent ||
                    // (!hasReadPhoneStatePermission && action is CALL): "started" is reported here
                    // when no call event is tracked, or when a direct call cannot be followed by a
                    // listener. A tracked DIAL, or a CALL with the listener, reports nothing here.
                    if (!hasCallEvent || !hasReadPhoneStatePermission && phoneIntent.getAction().equals("android.intent.action.CALL")) {
                        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "CALL STARTED");
                        this.reportEvent("started");
                    }

                    // DIAL additionally reports "dialled", so an untracked DIAL reports both
                    // "started" and "dialled".
                    if (phoneIntent.getAction().equals("android.intent.action.DIAL")) {
                        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "CALL DIALLED");
                        this.reportEvent("dialled");
                    }
                } else {
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Did not find any applications that handle tel:");
                    this.failAndFinish();
                    return;
                }
            } catch (SecurityException securityException) {
                Logger.debug(LogChannel.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: android.permission.CALL_PHONE required by intent");
                this.reportEvent("error");
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Error sending call");
                this.reportEvent("error");
            }

            // When a call-state listener was registered (a direct call with call events tracked and
            // READ_PHONE_STATE held), finishing is left to it after the call ends.
            if (this.callStateListener == null) {
                this.finish();
            }
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "number missing");
            this.failAndFinish();
        }
    }

    /**
     * Reports "started" once on CALL_STATE_OFFHOOK and "stopped" once on the first CALL_STATE_IDLE
     * after that; the two flags keep repeated callbacks from reporting twice.
     */
    class CallStateListener extends PhoneStateListener {
        /**
         * callActive is set only by the first OFFHOOK, so an IDLE before any OFFHOOK is ignored
         * and the listener cannot finish before the call starts.
         */
        private boolean callActive = false;
        private boolean callEnded = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_OFFHOOK == state && !this.callActive) {
                this.callActive = true;
                Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "CALL STARTED");
                CallAction.this.reportEvent("started");
            }

            if (state == TelephonyManager.CALL_STATE_IDLE && this.callActive && !this.callEnded) {
                this.callEnded = true;
                Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "CALL STOPPED");

                try {
                    // Unregistering with LISTEN_NONE stops further callbacks; a failure is only
                    // logged, so "stopped" and finish still run.
                    CallAction.this.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                } catch (Exception exception) {
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", CallStateListener.class.getSimpleName() + ": " + exception.getMessage());
                }

                CallAction.this.reportEvent("stopped");
                CallAction.this.finish();
            }
        }
    }
}
