package com.obleno.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obleno.sdk.RemoteSettings.SensorConfig;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs device sensors for detectors and hands each reading, with its sensor type, to every
 * registered SensorListener. Each detector gets its own collector, so one stopping its sensors
 * leaves another's running.
 */
public final class SensorCollector {

    private static final String TAG = "SensorCollector";

    /**
     * Null when the platform has no sensor service. Registering then only adds the listener, and
     * unregisterSensors does nothing.
     */
    private final SensorManager sensorManager;
    /**
     * The platform listener of each running sensor. Guarded by this object's lock.
     */
    private final Map<SensorType, SensorEventListener> running = new EnumMap<>(SensorType.class);
    /**
     * Copy-on-write, so readings are forwarded without the lock and unregisterListener needs none.
     */
    private final List<SensorListener> listeners = new CopyOnWriteArrayList<>();

    private SensorCollector(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public static SensorCollector create(Context context) {
        // Holds the application context, so the collector keeps no activity alive.
        return new SensorCollector((SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Adds the listener and starts each configured sensor that is not running yet. A sensor the
     * device lacks is logged and skipped.
     */
    public final synchronized void registerListener(List<SensorConfig> sensors, SensorListener listener) {
        // A listener is kept once, however many times it registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (sensors == null || sensorManager == null) {
            return;
        }
        for (SensorConfig config : sensors) {
            // A sensor already running keeps its first rate, so a later config for the same type
            // is ignored. Entries with no type are skipped.
            if (config.type == null || running.containsKey(config.type)) {
                continue;
            }
            Sensor sensor = sensorManager.getDefaultSensor(config.type.sensorType);
            if (sensor == null) {
                Logger.debug(LogChannel.ERRORS, TAG, "No " + config.type.value + " sensor on this device");
                continue;
            }
            SensorEventListener platformListener = new TypedListener(config.type);
            // The platform accepts either a SENSOR_DELAY_* constant or a period in microseconds,
            // so a config without a rate falls back to SENSOR_DELAY_GAME.
            int period = config.rate != null ? config.rate.getPeriodMicros() : SensorManager.SENSOR_DELAY_GAME;
            if (sensorManager.registerListener(platformListener, sensor, period)) {
                // Recorded only when the platform accepted it, so a sensor that failed to start
                // can be tried again on the next registration.
                running.put(config.type, platformListener);
            } else {
                Logger.debug(LogChannel.ERRORS, TAG, "Could not start the " + config.type.value + " sensor");
            }
        }
    }

    /**
     * Stops the given sensors; the listeners stay registered.
     */
    public final synchronized void unregisterSensors(List<SensorConfig> sensors) {
        if (sensors == null || sensorManager == null) {
            return;
        }
        for (SensorConfig config : sensors) {
            // Removing the entry lets a later registerListener start this sensor again.
            SensorEventListener platformListener = config.type != null ? running.remove(config.type) : null;
            if (platformListener != null) {
                sensorManager.unregisterListener(platformListener);
            }
        }
    }

    public final void unregisterListener(SensorListener listener) {
        // Sensors keep running even when no listener is left; unregisterSensors stops them.
        listeners.remove(listener);
    }

    /**
     * Forwards the readings of one sensor type. A reading that names another sensor is not
     * this one's.
     */
    private final class TypedListener implements SensorEventListener {
        private final SensorType type;

        TypedListener(SensorType type) {
            this.type = type;
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            // A reading with no sensor attached is still forwarded.
            if (event.sensor != null && event.sensor.getType() != type.sensorType) {
                return;
            }
            // Runs on the thread the platform delivers readings on. A listener added or removed
            // meanwhile does not change this pass.
            for (SensorListener listener : listeners) {
                listener.onSensorChanged(type, event);
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
