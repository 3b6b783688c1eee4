package com.amazonaws.mobileconnectors.lex.interactionkit.internal.vad.config;

/**
 * Plain stand-in for the Lex interaction kit's voice-activity settings (aws-android-sdk-lex is
 * not served). The stand-in recorder has no voice-activity detector: it keeps these values and
 * records for the whole of its timeouts.
 */
public class DnnVADConfig {

    private final double lrtThreshold;
    private final int startPointingThreshold;
    private final int endPointingThreshold;

    public DnnVADConfig(double lrtThreshold, int startPointingThreshold, int endPointingThreshold) {
        this.lrtThreshold = lrtThreshold;
        this.startPointingThreshold = startPointingThreshold;
        this.endPointingThreshold = endPointingThreshold;
    }
}
