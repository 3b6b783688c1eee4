package com.obleno.sdk;

/**
 * Host options read once when the SDK controller is built.
 */
public class SdkParams {

    /**
     * Gives the location update intervals in milliseconds. Null, or a negative update interval,
     * turns location off.
     */
    public GpsProvider gpsIntervalProvider = null;
    /**
     * Seconds between two metrics pings; it must be above 0 when metrics are enabled.
     */
    public int pingInterval = 30;
    /**
     * True keeps sonar off whatever the loaded settings say.
     */
    public boolean sonarDisabled = false;
    /**
     * False leaves the GDPR parameter out of every request, whatever the consent state.
     */
    public boolean consentEnabled = true;

    /**
     * The host implements this. Both values are milliseconds, and a negative update interval turns
     * location off just as a null gpsIntervalProvider does.
     */
    public interface GpsProvider {
        /**
         * Milliseconds between location requests while a location provider is on.
         */
        long getUpdateInterval();

        /**
         * Milliseconds between location requests when no location provider is on at start.
         */
        long getFallbackInterval();
    }
}
