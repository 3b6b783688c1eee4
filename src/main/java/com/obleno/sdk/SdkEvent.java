package com.obleno.sdk;

import com.obleno.sdk.core.AdEvent;

/**
 * An event of a listening session, handed to the host's SessionListener on the main looper.
 * getData gives the ad break it concerns, or null.
 */
public interface SdkEvent extends AdEvent {

    /**
     * The same constants also come from the interactive-ad controller and its detectors, so a
     * listener sees one set of values for both.
     */
    EventType getType();

    /**
     * Every session and interaction event. The interactive-ad controller and its detectors report
     * the same constants (they were AdEvent.Type and DetectionResult there).
     */
    enum EventType {
        AD_BREAK_STARTED,
        AD_BREAK_ENDED,
        INTERACTION_DETECTED,
        INTERACTION_AD_EXTENDED,
        INTERACTION_AD_EXTENDED_FINISHED,
        AD_SKIPPED,
        SPEECH_RECORDING_STARTED,
        SPEECH_RECORDING_ENDED
    }

    /**
     * Implemented by the host to receive session events.
     */
    interface SessionListener {
        /**
         * A listener that wants the ad break must handle a null getData.
         */
        void onEvent(SdkEvent event);
    }
}
