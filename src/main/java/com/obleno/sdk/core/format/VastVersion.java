package com.obleno.sdk.core.format;

import java.util.Locale;

/**
 * A version of a VAST or DAAST document, or of the protocol an ad request asks for. toString
 * gives the version text, e.g. "4.0", as it stands in the version attribute and in
 * AdRequestParams.vastVersion.
 */
public enum VastVersion {
    V10("1.0"),
    V11("1.1"),
    V16("1.6"),
    V20("2.0"),
    /**
     * A 2.0 request served by the VAST 2.0 endpoint in its compliant variant.
     */
    V20_COMPLIANT("2.0-compliant"),
    V30("3.0"),
    V40("4.0");

    private final String text;

    VastVersion(String text) {
        this.text = text;
    }

    /**
     * The version whose text matches, ignoring case and surrounding white space, e.g. "4.0"
     * gives V40. Null or an unknown text gives null.
     */
    public static VastVersion fromString(String text) {
        if (text == null) {
            return null;
        }
        // Locale.ROOT keeps the lower-casing independent of the device locale. For example, "
        // 2.0-Compliant " gives V20_COMPLIANT.
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        for (VastVersion version : values()) {
            if (version.text.equals(wanted)) {
                return version;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Must stay the exact version text, since it is compared with document attributes and sent
        // in requests.
        return text;
    }
}
