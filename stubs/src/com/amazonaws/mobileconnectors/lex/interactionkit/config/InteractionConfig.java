package com.amazonaws.mobileconnectors.lex.interactionkit.config;

import com.amazonaws.mobileconnectors.lex.interactionkit.utils.AudioEncoding;

/**
 * Plain stand-in for the Lex interaction kit's bot configuration (aws-android-sdk-lex), which the
 * package registries don't serve. Only what com.obleno.sdk.alert.LexSpeechDetector and
 * LexStreamTask call: the bot, the audio encoding (always 16-bit PCM here) and the voice-activity
 * thresholds handed to the recorder.
 */
public class InteractionConfig {

    private final String botName;
    private final String botAlias;

    public InteractionConfig(String botName, String botAlias) {
        this.botName = botName;
        this.botAlias = botAlias;
    }

    public String getBotName() {
        return botName;
    }

    public String getBotAlias() {
        return botAlias;
    }

    public String getAudioEncoding() {
        return AudioEncoding.LPCM;
    }

    public double getLrtThreshold() {
        return 50;
    }

    public int getStartPointingThreshold() {
        return 4;
    }

    public int getEndPointingThreshold() {
        return 50;
    }
}
