package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder;

/**
 * Plain stand-in for the Lex interaction kit's audio encoder (aws-android-sdk-lex is not served):
 * turns 16-bit mono PCM at 16 kHz into the bytes sent to Lex, described by getMediaType.
 */
public interface AudioEncoder {

    byte[] encode(byte[] pcm, int length);

    /**
     * The Content-Type of the encoded audio.
     */
    String getMediaType();
}
