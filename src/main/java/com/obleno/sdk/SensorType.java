package com.obleno.sdk;

import android.hardware.Sensor;

/**
 * The motion sensors a tap or shake detector can read, named in the remote configuration by
 * their value.
 */
public enum SensorType {
    ACCELEROMETER("accelerometer", Sensor.TYPE_ACCELEROMETER),
    GYROSCOPE("gyroscope", Sensor.TYPE_GYROSCOPE),
    LINEAR_ACCELEROMETER("linear-accelerometer", Sensor.TYPE_LINEAR_ACCELERATION);

    /**
     * Text used in the remote configuration. Values are distinct, so at most one constant matches.
     */
    public final String value;
    /**
     * The platform's Sensor.TYPE_* constant.
     */
    public final int sensorType;

    SensorType(String value, int sensorType) {
        this.value = value;
        this.sensorType = sensorType;
    }

    /**
     * Matches the value ignoring case; null, empty or unknown input gives null.
     */
    public static SensorType fromValue(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (SensorType type : values()) {
            // Ignoring case, "Gyroscope" and "GYROSCOPE" both give GYROSCOPE;
            // "linear_accelerometer" matches nothing.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
