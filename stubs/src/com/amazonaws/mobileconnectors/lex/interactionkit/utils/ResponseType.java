package com.amazonaws.mobileconnectors.lex.interactionkit.utils;

/**
 * Plain stand-in for the Lex interaction kit's response types (aws-android-sdk-lex is not served):
 * the answer a PostContent call asks for, as its Accept value.
 */
public enum ResponseType {
    TEXT("text/plain; charset=utf-8");

    private final String accept;

    ResponseType(String accept) {
        this.accept = accept;
    }

    @Override
    public String toString() {
        return accept;
    }
}
