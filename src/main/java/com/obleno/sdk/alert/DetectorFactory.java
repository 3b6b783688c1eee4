/*
 * Turns a detector kind and an interactive event into a concrete Detector, choosing the class by
 * the trigger type stored in the event's method. Every failure ends in null: an event with no
 * trigger type, an unhandled type, or any error thrown while building, which is logged together
 * with the trigger type. Callers must check for null.
 */
package com.obleno.sdk.alert;

import android.content.Context;

import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.SensorCollector;
import com.obleno.sdk.alert.NotificationController;
import com.obleno.sdk.alert.AccelerometerShakeDetector;
import com.obleno.sdk.alert.WebSocketShakeDetector;
import com.obleno.sdk.alert.WebViewShakeDetector;
import com.obleno.sdk.alert.InteractiveSpeechDetector;
import com.obleno.sdk.alert.Kind;
import com.obleno.sdk.alert.RecognizerKind;
import com.obleno.sdk.alert.ResourceKind;
import com.obleno.sdk.alert.ServiceSettings.JavascriptSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

final public class DetectorFactory {
    public static Detector create(Kind kind, Context context, InteractiveEvent interactiveEvent) {
        TriggerType triggerType = null;
        try {
            // The trigger type comes from the event, not from kind; kind only picks the
            // implementation within a type.
            triggerType = interactiveEvent.method.detectedAction;
            if (triggerType == null) {
                return null;
            }
            switch (triggerType) {
                case SPEECH:
                    return InteractiveSpeechDetector.create(context, interactiveEvent, (RecognizerKind) kind);
                case DIALOG:
                    return NotificationController.create(context, interactiveEvent);
                case TAP:
                case SHAKE:
                    // TAP and SHAKE share the same detector classes. A null kind throws here and
                    // is caught, so the result is null.
                    switch ((ResourceKind) kind) {
                        case JAVASCRIPT:
                            // Both TAP and SHAKE read the JavaScript location from the SHAKE entry
                            // of the remote settings.
                            JavascriptSettings settings = (JavascriptSettings) RemoteSettings.getInstance().getDetectorConfig(TriggerType.SHAKE).serviceSettings;
                            return new WebViewShakeDetector(context, interactiveEvent, settings.javascriptLocation);
                        case NATIVE:
                            return new AccelerometerShakeDetector(SensorCollector.create(context), interactiveEvent);
                        case GR_SERVICE:
                            return WebSocketShakeDetector.create(context, interactiveEvent);
                        default:
                            return InteractiveSpeechDetector.create(context, interactiveEvent, (RecognizerKind) kind);
                    }
                default:
                    return null;
            }
        } catch (NoClassDefFoundError e) {
            Logger.debug(LogChannel.DEVELOPER_ERRORS, "InteractiveAds", "Could not create detector type: " + triggerType + " with reason: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        } catch (Throwable th) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Could not create detector type: " + triggerType + " with reason: " + th.getClass().getSimpleName() + ": " + th.getMessage());
        }
        return null;
    }}
