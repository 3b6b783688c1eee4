package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

/**
 * Plain stand-in for the Lex interaction kit's recording limits (aws-android-sdk-lex is not
 * served), in milliseconds; see LexAudioRecorder.
 */
public class AudioTimeouts {

    private final int noSpeechTimeout;
    private final int maxSpeechTimeout;

    public AudioTimeouts(int noSpeechTimeout, int maxSpeechTimeout) {
        this.noSpeechTimeout = noSpeechTimeout;
        this.maxSpeechTimeout = maxSpeechTimeout;
    }

    public int getNoSpeechTimeout() {
        return noSpeechTimeout;
    }

    public int getMaxSpeechTimeout() {
        return maxSpeechTimeout;
    }
}
