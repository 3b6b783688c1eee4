package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder;

import java.util.Arrays;

/**
 * Plain stand-in for the Lex interaction kit's PCM encoder (aws-android-sdk-lex is not served):
 * the recorded PCM is sent as it is.
 */
public class L16PcmEncoder implements AudioEncoder {

    @Override
    public byte[] encode(byte[] pcm, int length) {
        return Arrays.copyOf(pcm, length);
    }

    @Override
    public String getMediaType() {
        return "audio/l16; rate=16000; channels=1";
    }
}
