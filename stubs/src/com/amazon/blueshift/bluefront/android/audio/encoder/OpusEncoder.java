package com.amazon.blueshift.bluefront.android.audio.encoder;

import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;

/**
 * Plain stand-in for the Opus encoder that the Lex interaction kit ships (not served). The
 * stand-in InteractionConfig always asks for PCM, so its caller never reaches it; encoding throws.
 */
public class OpusEncoder implements AudioEncoder {

    @Override
    public byte[] encode(byte[] pcm, int length) {
        throw new UnsupportedOperationException("Opus encoding is not available in this build");
    }

    @Override
    public String getMediaType() {
        return "audio/opus";
    }
}
