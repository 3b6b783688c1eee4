/*
 * Chained setters store an encoder, timeouts and voice-activity settings; build passes only the
 * encoder and timeouts to a new LexAudioRecorder.
 */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

import android.content.Context;

import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.vad.config.DnnVADConfig;

/**
 * Plain stand-in for the Lex interaction kit's recorder builder (aws-android-sdk-lex is not
 * served); see LexAudioRecorder.
 */
public class LexAudioRecorderBuilder {

    private AudioEncoder audioEncoder;
    private AudioTimeouts audioTimeouts;
    private DnnVADConfig vadConfig;

    public LexAudioRecorderBuilder(Context context) {
    }

    public LexAudioRecorderBuilder audioEncoder(AudioEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
        return this;
    }

    public LexAudioRecorderBuilder audioTimeouts(AudioTimeouts audioTimeouts) {
        this.audioTimeouts = audioTimeouts;
        return this;
    }

    public LexAudioRecorderBuilder dnnVADConfig(DnnVADConfig vadConfig) {
        this.vadConfig = vadConfig;
        return this;
    }

    /**
     * Throws IllegalStateException without an encoder or timeouts.
     */
    public LexAudioRecorder build() {
        if (audioEncoder == null || audioTimeouts == null) {
            throw new IllegalStateException("an audio encoder and audio timeouts are required");
        }
        return new LexAudioRecorder(audioEncoder, audioTimeouts);
    }
}
