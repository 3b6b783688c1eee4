package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

/**
 * Plain stand-in for the Lex interaction kit's recording listener (aws-android-sdk-lex is not
 * served). Its one caller implements no callback, so the stand-in reports none.
 */
public interface AudioRecordingTaskListener {
}
