package com.obleno.sdk;

/**
 * Error handed to load callbacks; toString gives the message.
 */
public class AdError {

    /**
     * Kept as given, null included; toString returns it unchanged.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
