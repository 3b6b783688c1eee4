package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder;

/**
 * Plain stand-in for the Lex interaction kit's buffering encoder wrapper (aws-android-sdk-lex is
 * not served): it hands each recorded chunk to the wrapped encoder.
 */
public class BufferedAudioEncoder implements AudioEncoder {

    private final AudioEncoder encoder;

    public BufferedAudioEncoder(AudioEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public byte[] encode(byte[] pcm, int length) {
        return encoder.encode(pcm, length);
    }

    @Override
    public String getMediaType() {
        return encoder.getMediaType();
    }
}
