package com.amazonaws.services.lexrts.model;

/**
 * Plain stand-in for the Lex PostContent result (aws-android-sdk-lex is not served): what the bot
 * heard.
 */
public class PostContentResult {

    private String inputTranscript;

    public String getInputTranscript() {
        return inputTranscript;
    }
}
