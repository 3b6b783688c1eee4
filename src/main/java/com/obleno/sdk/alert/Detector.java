/*
 * Lifecycle contract for a trigger detector: start and stop it, attach one listener, and read the
 * event it serves and the action it leads to.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

public interface Detector {
    void start();

    void finish();

    void cancel();

    void setListener(DetectorListener detectorListener);

    InteractiveEvent getInteractiveEvent();

    FinishedElement getFinishedElement();
}
