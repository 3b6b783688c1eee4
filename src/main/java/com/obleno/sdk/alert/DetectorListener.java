/*
 * Callbacks a Detector uses to report detections with or without params, ad events, detector
 * events tied to a detected element, errors and its own end.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.vast.ad.model.tracking.DetectedElement;

import java.util.Map;

public interface DetectorListener {
    void onDetected(Detector detector, String event, Map<String, String> params);

    void onAdEvent(Detector detector, SdkEvent.EventType detectionResult);

    void onDetectorEvent(Detector detector, String event, DetectedElement method);

    void onDetectorError(Detector detector, Error error);

    void onDetectorFinished(Detector detector);

    void onDetectedWithoutMap(Detector detector, String event);
}
