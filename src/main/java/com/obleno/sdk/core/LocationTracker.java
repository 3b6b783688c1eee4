/*
 * Receives each location fix that the location helper forwards.
 */
package com.obleno.sdk.core;

import android.location.Location;

public interface LocationTracker {

    void onLocationChanged(final Location location);
}
