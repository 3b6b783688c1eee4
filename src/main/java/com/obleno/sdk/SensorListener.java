package com.obleno.sdk;

import android.hardware.SensorEvent;

/**
 * Receives the readings of the sensors a SensorCollector was asked to run. Called on the main
 * thread.
 */
public interface SensorListener {
    /**
     * When called by a SensorCollector, sensorType is never null.
     */
    void onSensorChanged(SensorType sensorType, SensorEvent sensorEvent);
}
