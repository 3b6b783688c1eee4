/*
 * Holds a list of URLs and a public index field that starts at zero.
 */
package com.obleno.sdk.alert;

import java.net.URL;
import java.util.List;

public final class TrackingUrls {

    private List<URL> urls;

    public int index = 0;

    private TrackingUrls(long offset, boolean reached) {

    }

    public TrackingUrls(long offset, boolean reached, List<URL> urls) {
        this(offset, reached);
        // Stores the caller's list reference itself, not a copy.
        this.urls = urls;
    }

    public final List<URL> getUrls() {
        return urls;
    }
}
