package com.obleno.sdk.alert;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.lex.interactionkit.config.InteractionConfig;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.ResponseType;

import java.io.InputStream;

/**
 * Runs on its own thread and reads the detector's Lex setup for a streaming call.
 */
final class LexStreamTask implements Runnable {
    final LexSpeechDetector detector;

    LexStreamTask(LexSpeechDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void run() {
        try {
            InteractionConfig config = detector.interactionConfig;
            CognitoCredentialsProvider provider = detector.credentialsProvider;
            ResponseType type = ResponseType.TEXT;
            InputStream stream = detector.audioStream;
            detector.audioEncoder.getMediaType().toString();
        } catch (Throwable t) {
            Logger.log(LogChannel.ERRORS, LexSpeechDetector.TAG, "Amazon-Error: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return;
        }
        // no streaming request is made; the task always ends with a NullPointerException here
        throw null;
    }
}
