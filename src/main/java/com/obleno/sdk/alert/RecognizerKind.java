/*
 * Names speech recognizer kinds, each tied to a lowercase string that toString returns and
 * fromValue matches.
 */
package com.obleno.sdk.alert;

public enum RecognizerKind implements Kind {

    NATIVE("native"),
    LEX ("lex");

    private String value;

    private RecognizerKind(String value) {
        this.value = value;
    }

    /**
     * Compares against each toString value without regard to case, so "LEX" yields LEX; null,
     * empty or unknown input returns null rather than throwing.
     */
    public static RecognizerKind fromValue(String value) {
        if (value == null || value.isEmpty())
            return null;
        for (RecognizerKind recognizerKind : RecognizerKind.values()) {
            if (value.equalsIgnoreCase(recognizerKind.toString())) {
                return recognizerKind;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return value;
    }

}
