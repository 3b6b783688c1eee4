/*
 * Drives an in-app notification dialog for an interactive ad event and turns its button presses
 * into detections. The constructor reads the configured buttons into a list of FinishedElement
 * entries whose positions match the dialog's button indexes, and registers a foreground listener.
 * Either start or a return to the foreground builds a NotificationDialog on the current activity,
 * and that dialog shows itself once its companion has displayed. A press reaches detectorListener
 * with the button's index, which picks the element, reports "buttonN" and fades the dialog out.
 * release fades the dialog and unregisters the listener.
 */
package com.obleno.sdk.alert;

import android.app.Activity;
import android.content.Context;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.core.ActivityTracker;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.DetectedElement;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.model.interactive.action.ActionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NotificationController extends BaseDetector {
    /**
     * Set only by show and never reset in this class, so once a dialog has been built the
     * foreground listener does not build another.
     */
    private NotificationDialog dialog;
    /**
     * Actions in button order, where a button's index in the dialog picks the entry here. Filled
     * from the "buttons" param, or from the dialog's default buttons in show if that yields none.
     */
    List<FinishedElement> buttons = new ArrayList<>();

    private NotificationController(Context context, InteractiveEvent interactiveEvent) {
        super(context, interactiveEvent);
        // Parsed before any dialog exists, so show falls back to the dialog's default buttons only
        // when this leaves the list empty.
        parseButtons();
        // Registered here and removed in release; without the removal the tracker keeps this
        // controller alive and may show the dialog again after stop. Without a tracker (SDK not
        // initialised) the dialog is shown only by start.
        ActivityTracker tracker = ActivityTracker.getInstance();
        if (tracker != null) {
            tracker.addListener(this.foregroundListener);
        }
    }

    private void parseButtons() {
        // Any failure, such as a missing or malformed "buttons" value or an entry without
        // actionType, ends parsing silently and keeps only the entries added so far; later indexes
        // then find no element.
        try {
            Map<String, String> params = this.interactiveEvent.method.params;
            JSONArray configuredButtons = params != null ? new JSONArray(params.get("buttons")) : null;
            if (configuredButtons == null || configuredButtons.length() <= 0) {
                return;
            }
            for (int i = 0; i < configuredButtons.length(); i++) {
                // Only each entry's actionType object is kept; the dialog reads text and color
                // from the same JSON.
                FinishedElement element = new FinishedElement(configuredButtons.getJSONObject(i).getJSONObject("actionType"));
                // A skip button makes the ad skippable at once by zeroing the inherited delay,
                // so the dialog has no time limit of its own.
                if (element.actionType == ActionType.SKIP_AD) {
                    this.delayMillis = 0;
                }
                this.buttons.add(element);
            }
        } catch (Throwable unused) {
        }
    }

    public static NotificationController create(Context context, InteractiveEvent interactiveEvent) {
        return new NotificationController(context, interactiveEvent);
    }

    /**
     * Field initializers like this one run before the constructor body, so both listeners already
     * exist when the constructor registers foregroundListener.
     */
    DetectorListener detectorListener = new DetectorListener() {
        // buttonIndex is the index of the pressed button
        @Override
        public final void onDetectedWithoutMap(Detector detector, String buttonIndex) {
            FinishedElement finishedElement;
            // Example: the second button passes "1", so index 1 selects buttons.get(1) and the
            // detection is named "button2". A non-numeric index would throw NumberFormatException
            // here.
            int index = Integer.parseInt(buttonIndex);
            if (NotificationController.this.buttons.size() > index) {
                finishedElement = NotificationController.this.buttons.get(index);
            } else {
                finishedElement = null;
            }
            // A missing or UNKNOWN element leaves the previous finishedElement in place, while the
            // press is still reported below.
            if (!(finishedElement == null || finishedElement.actionType == ActionType.UNKNOWN)) {
                NotificationController.this.finishedElement = finishedElement;
            }
            StringBuilder sb = new StringBuilder("button");
            sb.append(index + 1);
            NotificationController.this.detect(sb.toString(), null);
            // Goes through animateDismiss rather than the dialog's dismiss, so a press neither
            // waits for the dismiss countdown nor emits "dismissed".
            NotificationController.this.dismissDialog();
        }

        @Override
        public final void onAdEvent(Detector detector, SdkEvent.EventType adEvent) {
        }

        @Override
        public final void onDetectorEvent(Detector detector, String event, DetectedElement detectedElement) {
            // Forwards the dialog's "displayed" and "dismissed" events under the same names.
            NotificationController.this.emitEvent(event);
        }

        @Override
        public final void onDetectorError(Detector detector, Error error) {
        }

        @Override
        public final void onDetectorFinished(Detector detector) {
        }

        @Override
        public final void onDetected(Detector detector, String event, Map<String, String> params) {
        }
    };

    @Override
    public final void release() {
        // Fades out any dialog; the dialog field keeps its reference.
        dismissDialog();
        ActivityTracker tracker = ActivityTracker.getInstance();
        if (tracker != null) {
            tracker.removeListener(this.foregroundListener);
        }
    }

    ActivityTracker.ForegroundListener foregroundListener = new ActivityTracker.ForegroundListener() {
        @Override
        public final void onForeground() {
            // Builds a dialog only when none has been built yet, covering the case where start
            // found no activity.
            if (NotificationController.this.dialog == null) {
                NotificationController.this.show();
            }
        }
    };

    private void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.animateDismiss();
        }
    }

    /**
     * Shows the dialog now when an activity is in front, else when the app next comes to the
     * foreground.
     */
    @Override
    public final void start() {
        super.start();
        show();
    }

    public final void show() {
        // The dialog needs an Activity, because its constructor casts the context to one to
        // measure the screen.
        Activity currentActivity = AdSdk.getInstance().appStateProvider.activity;
        if (currentActivity != null) {
            // The dialog is not shown here; it calls Dialog.show itself once the companion reports
            // that it has displayed.
            this.dialog = new NotificationDialog(currentActivity, this.interactiveEvent, this.detectorListener);
            try {
                // without configured buttons, take the ones the dialog built by default
                if (this.buttons.size() <= 0) {
                    // buttonsArray holds the default Dismiss button and, when the current ad has a
                    // companion click-through, an Open link button, in the order the dialog placed
                    // them, so the indexes line up.
                    JSONArray defaultButtons = this.dialog.buttonsArray;
                    for (int i = 0; i < defaultButtons.length(); i++) {
                        this.buttons.add(new FinishedElement(defaultButtons.getJSONObject(i).getJSONObject("actionType")));
                    }
                }
            } catch (Throwable unused) {
            }
            return;
        }
        Logger.debug(LogChannel.ERRORS, NotificationController.class.getSimpleName(), "Could not get current Activity");
    }
}
