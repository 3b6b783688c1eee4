package com.obleno.sdk.alert;

import android.hardware.SensorEvent;

import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.SensorCollector;
import com.obleno.sdk.SensorListener;
import com.obleno.sdk.SensorType;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

/**
 * Shake detector based on the acceleration magnitude.
 * Retrieves accelerometer data from a SensorCollector.
 */
public final class AccelerometerShakeDetector extends BaseShakeDetector implements SensorListener {

   /**
    * Window entry recording whether one reading exceeded the threshold; reused through the pool to
    * avoid allocation per event.
    */
   static final class Sample {
      boolean above;
      Sample next;
      long timestamp;
   }

   static final class SamplePool {
      Sample free;

      SamplePool() {
      }

      final void release(Sample sample) {
         sample.next = this.free;
         this.free = sample;
      }
   }

   static final class SampleWindow {
      final SamplePool pool = new SamplePool();
      Sample head;
      int positives;
      int size;
      Sample tail;

      SampleWindow() {
      }
   }

   SensorCollector collector;
   private final SampleWindow window = new SampleWindow();
   /**
    * Acceleration magnitude threshold; compared squared, so 15 means a magnitude above 15, i.e. a
    * squared sum above 225.
    */
   private int threshold = 15;
   /**
    * Constructor for SensorCollector shake detector.
    *
    * @param collector should collect and deliver events for accelerometer sensor.
    * @param interactiveEvent should be a valid shakable event.
    */
   public AccelerometerShakeDetector(
      SensorCollector collector,
      InteractiveEvent interactiveEvent
   ) {
      super(null, interactiveEvent);
      this.collector = collector;
   }

   /**
    * Receives sensor events from the collector and decides whether to notify the shake or not.
    * Uses the acceleration to decide whether the device has been shaken.
    */
   @Override public void onSensorChanged(SensorType sensorType, SensorEvent sensorEvent) {

      if (sensorType != SensorType.ACCELEROMETER && sensorType != SensorType.LINEAR_ACCELEROMETER) {
         return;
      }

      boolean isShaking;
      float lateralForce =
         sensorEvent.values[0] * sensorEvent.values[0] +
         sensorEvent.values[1] * sensorEvent.values[1] +
         sensorEvent.values[2] * sensorEvent.values[2];
      // Comparing squares avoids a square root per event.
      isShaking = lateralForce > threshold * threshold;
      long timestamp = sensorEvent.timestamp;

      SampleWindow samples = window;
      // Samples older than 0.5 s, with timestamps in nanoseconds, are evicted, but at least 4 are
      // always kept.
      long timestampLimit = timestamp - 500000000L;
      do {
         if (samples.size < 4) {
            break;
         }

         Sample sample = samples.head;
         // Subtraction rather than direct comparison keeps the age test correct across long
         // overflow.
         if (sample == null || timestampLimit - sample.timestamp <= 0) {
            break;
         }

         if (sample.above) {
            --samples.positives;
         }

         --samples.size;
         samples.head = sample.next;
         if (samples.head == null) {
            samples.tail = null;
         }

         samples.pool.release(sample);
      } while (true);

      SamplePool pool = samples.pool;
      Sample newSample;
      if (pool.free == null) {
         newSample = new Sample();
      } else {
         newSample = pool.free;
         pool.free = newSample.next;
      }
      newSample.timestamp = timestamp;
      newSample.above = isShaking;
      newSample.next = null;
      if (samples.tail != null) {
         samples.tail.next = newSample;
      }
      samples.tail = newSample;

      if (samples.head == null) {
         samples.head = newSample;
      }

      ++samples.size;
      if (isShaking) {
         ++samples.positives;
      }

      boolean shaked = false;
      Sample tail = samples.tail;
      if (tail != null) {
         Sample head = samples.head;
         if (head != null) {
            long timeDelta = tail.timestamp - head.timestamp;
            // Shake needs at least 0.25 s of samples and three quarters positive: size 8 gives 2 +
            // 4 = 6 positives required.
            if (timeDelta >= 250000000L &&
               samples.positives >= (samples.size >> 2) + (samples.size >> 1)) {
               shaked = true;
            }
         }
      }

      if (shaked){
         // After a shake the window is emptied so the same readings cannot trigger another shake.
         while (samples.head != null) {
            Sample sample = samples.head;
            samples.head = sample.next;
            samples.pool.release(sample);
         }
         samples.tail = null;
         samples.size = 0;
         samples.positives = 0;
         detected();
      }
   }

   /**
    * Stops the configured sensors and unregisters this listener from the collector.
    */
   @Override public void release() {
      DetectorConfig detectorConfig =
         RemoteSettings.getInstance().getDetectorConfig(interactiveEvent.method.detectedAction);

      collector.unregisterSensors(detectorConfig.sensors);
      collector.unregisterListener(this);
   }

   /**
    * Registers this listener with the collector for the configured sensors.
    */
   @Override public void start() {
      super.start();
      DetectorConfig detectorConfig =
              RemoteSettings.getInstance().getDetectorConfig(interactiveEvent.method.detectedAction);

      // A null collector is skipped silently here, while release() would throw on it.
      if (collector != null) {
         collector.registerListener(detectorConfig.sensors, this);
      }
   }
}
