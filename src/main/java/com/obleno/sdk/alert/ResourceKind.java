/*
 * Names resource kinds for tap and shake triggers, each tied to a lowercase string used by
 * toString and fromValue.
 */
package com.obleno.sdk.alert;

public enum ResourceKind implements Kind {

    JAVASCRIPT("javascript"),
    NATIVE("native"),
    GR_SERVICE("service");

    private String value;

    private ResourceKind(String value) {
        this.value = value;
    }

    /**
     * Matches the stored strings, not constant names, so "service" yields GR_SERVICE while
     * "gr_service" returns null.
     */
    public static ResourceKind fromValue(String value) {
        if (value == null || value.isEmpty())
            return null;
        for (ResourceKind resKind : ResourceKind.values()) {
            if (value.equalsIgnoreCase(resKind.toString())) {
                return resKind;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return value;
    }

}
