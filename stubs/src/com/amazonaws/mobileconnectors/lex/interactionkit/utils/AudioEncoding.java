package com.amazonaws.mobileconnectors.lex.interactionkit.utils;

/**
 * Plain stand-in for the Lex interaction kit's audio encoding names (aws-android-sdk-lex is not
 * served); see InteractionConfig.
 */
public final class AudioEncoding {

    public static final String LPCM = "lpcm";

    private AudioEncoding() {
    }
}
