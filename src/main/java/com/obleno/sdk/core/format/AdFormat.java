package com.obleno.sdk.core.format;

/**
 * Format of an ad response, and of the request asking for it. toString gives the root tag name
 * of a response in that format, e.g. "VAST" or "DAAST".
 */
public enum AdFormat {
    /**
     * Constant names double as root tag text, so renaming one changes which responses it matches.
     */
    VAST,
    DAAST,
    /**
     * The SDK's own format: any root tag that is neither VAST nor DAAST.
     */
    OBLENO
}
