package com.obleno.sdk.alert;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.lex.interactionkit.config.InteractionConfig;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.ResponseType;
import com.amazonaws.services.lexrts.model.PostContentRequest;

import java.io.InputStream;

/**
 * Runs on its own thread and builds, from the detector's Lex setup, the request that posts the
 * recording.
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
            // The request that stopRecognition posts: the recorded audio, in the encoder's media
            // type, for the bot, on behalf of the Cognito identity (fetched here, off the main
            // thread), with a text answer.
            detector.postContentRequest = new PostContentRequest()
                    .withBotName(config.getBotName())
                    .withBotAlias(config.getBotAlias())
                    .withUserId(provider.getIdentityId())
                    .withContentType(detector.audioEncoder.getMediaType().toString())
                    .withAccept(type.toString())
                    .withInputStream(stream);
        } catch (Throwable t) {
            // Without a request, stopRecognition finishes the detector without posting.
            Logger.debug(LogChannel.ERRORS, LexSpeechDetector.TAG, "Amazon-Error: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }
}
