/*
 * Streams raw sensor readings to a remote service over a WebSocket and lets that service decide
 * whether a shake happened. The constructor builds the client and starts connecting at once. On
 * open, the client sends device info and starts a timer whose UploadTimerTask and UploadTask drain
 * the sample buffer every interval. onSensorChanged fills that buffer under a one-permit
 * semaphore. A server reply of "true" or "ShakeDetected" calls detected(), and an error or any
 * non-normal close calls fail().
 */
package com.obleno.sdk.alert;

import android.content.Context;
import android.hardware.SensorEvent;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.SensorCollector;
import com.obleno.sdk.SensorListener;
import com.obleno.sdk.SensorType;
import com.obleno.sdk.alert.gesture.shake.payload.SampleBatch;
import com.obleno.sdk.alert.ServiceSettings.GestureRecognizerSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.sonar.SonarDataCollector;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;
import com.google.protobuf.nano.MessageNano;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class WebSocketShakeDetector extends BaseShakeDetector implements SensorListener {

   static final String TAG = "c";

   /**
    * One permit makes this a mutex over batch and samples, which the sensor callback thread and
    * the executor thread running UploadTask both touch.
    */
   final Semaphore lock = new Semaphore(1);

   private SensorCollector collector;

   /**
    * Created lazily in onOpen; cancelled and cleared in release.
    */
   private Timer timer;

   /**
    * Stays null when the URL is empty or fails to parse, and again after release, which start()
    * reports as a failure.
    */
   WebSocketClient socket;

   /**
    * Upload period in milliseconds, used as both the first delay and the repeat period.
    */
   private int interval;

   SampleBatch batch;

   /**
    * Readings gathered since the last upload; guarded by lock.
    */
   List<SampleBatch.SensorSample> samples;

   private WebSocketShakeDetector(final Context context, final SensorCollector sensorCollector, final InteractiveEvent interactiveEvent, final String url, final int interval) {
      super(context, interactiveEvent);
      this.collector = sensorCollector;
      this.interval = interval;
      this.batch = new SampleBatch();
      this.samples = new ArrayList<>();
      URI uri = null;
      try {
         uri = new URI(url);
      } catch (URISyntaxException e) {
         Logger.debug(LogChannel.ERRORS, TAG, "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
      } catch (Exception ignored) {
      }
      if (uri != null && !url.isEmpty()) {
         Map<String, String> headers = new HashMap<>();
         headers.put("Origin", "http://origin.example");
         // The final argument is the connect timeout in milliseconds, 10000 here.
         WebSocketClient client = new WebSocketClient(uri, new Draft_6455(), headers, 10000) {

            @Override
            public final void onClose(int code, String reason, boolean remote) {
               String message = "WebSocket Close - code: " + code + " reason: " + reason;
               // Only a normal close is merely logged, including the one that release() triggers
               // through client.close(); any other code fails the detector.
               if (code != CloseFrame.NORMAL) {
                  WebSocketShakeDetector.this.fail(message);
               } else {
                  Logger.debug(LogChannel.INFORMATIONAL, WebSocketShakeDetector.TAG, message);
               }
            }

            @Override
            public final void onError(final Exception exc) {
               WebSocketShakeDetector.this.fail("WebSocket Error " + exc.getMessage());
            }

            @Override
            public final void onMessage(String message) {
               StringBuilder sb = new StringBuilder("WebSocket receivedMessage=");
               sb.append(message);
               Logger.debug(LogChannel.INFORMATIONAL, WebSocketShakeDetector.TAG, sb.toString());
               // Boolean.parseBoolean accepts only "true" in any letter case, so "TRUE" or
               // "shakedetected" both count as a detection; any other text is just logged.
               if (Boolean.parseBoolean(message) || message.equalsIgnoreCase("ShakeDetected")) {
                  WebSocketShakeDetector.this.detected();
               }
            }

            @Override
            public final void onOpen(ServerHandshake handshake) {
               Logger.debug(LogChannel.INFORMATIONAL, WebSocketShakeDetector.TAG, "WebSocket Opened");
               try {
                  // The device info is always the first frame sent, because the timer that uploads
                  // samples is only started after this send.
                  byte[] data = MessageNano.toByteArray(SonarDataCollector.buildDeviceInfo(WebSocketShakeDetector.this.context, interactiveEvent));
                  Logger.debug(LogChannel.INFORMATIONAL, WebSocketShakeDetector.TAG, "WebSocket initMessage data.length=" + data.length);
                  WebSocketShakeDetector.this.socket.send(data);
                  // Start periodic upload of collected samples once the socket is open
                  if (WebSocketShakeDetector.this.timer == null) {
                     WebSocketShakeDetector.this.timer = new Timer();
                     // For example, an interval of 200 gives the first upload 200 ms after opening
                     // and then one every 200 ms. A zero or negative interval makes Timer throw,
                     // which the catch below only logs, and then no samples are uploaded.
                     WebSocketShakeDetector.this.timer.scheduleAtFixedRate(new UploadTimerTask(WebSocketShakeDetector.this), WebSocketShakeDetector.this.interval, WebSocketShakeDetector.this.interval);
                  }
               } catch (Throwable th) {
                  Logger.debug(LogChannel.ERRORS, WebSocketShakeDetector.TAG, "Exception type: " + th.getClass().getSimpleName() + " with message: " + th.getMessage());
               }
            }
         };
         this.socket = client;
         client.connect();
      }
   }

   /**
    * Copies the first three axes plus accuracy and timestamp; enabled records whether the SDK was
    * disabled at capture time. An event with fewer than three values yields a partly filled sample
    * rather than an exception.
    */
   private static SampleBatch.SensorSample toSample(SensorEvent sensorEvent) {
      SampleBatch.SensorSample sensorSample = new SampleBatch.SensorSample();
      try {
         float[] values = sensorEvent.values;
         sensorSample.x = values[0];
         sensorSample.y = values[1];
         sensorSample.z = values[2];
         sensorSample.accuracy = sensorEvent.accuracy;
         sensorSample.timestamp = sensorEvent.timestamp;
         sensorSample.enabled = !AdSdk.isDisabled();
      } catch (Exception ignored) {
      }
      return sensorSample;
   }

   /**
    * Returns null on any failure, so callers must handle a missing detector. A serviceSettings
    * object of another type fails the cast and lands in the Throwable branch.
    */
   public static WebSocketShakeDetector create(Context context, InteractiveEvent interactiveEvent) {
      try {
         return createWith(context, interactiveEvent, (GestureRecognizerSettings) RemoteSettings.getInstance().getDetectorConfig(TriggerType.SHAKE).serviceSettings);
      } catch (NoClassDefFoundError e) {
         // A missing class whose message mentions WebSocketClient is blamed on the WebSocket
         // library; any other missing class is blamed on protobuf nano.
         String dependency = e.getLocalizedMessage().contains("WebSocketClient") ? "org.java-websocket:Java-WebSocket:x.x.x" : "com.google.protobuf.nano:protobuf-javanano:x.x.x";
         Logger.debug(LogChannel.DEVELOPER_ERRORS, "InteractiveAds", "Could not create GRServiceDetector. Missing implementation '" + dependency + "' from gradle. Exception: " + e.getClass().getSimpleName() + " : " + e.getLocalizedMessage());
      } catch (Throwable th) {
         Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Could not create GRServiceDetector with reason: " + th.getClass().getSimpleName() + " : " + th.getLocalizedMessage());
      }
      return null;
   }

   public static WebSocketShakeDetector createWith(Context context, InteractiveEvent interactiveEvent, GestureRecognizerSettings gestureRecognizerSettings) {
      // Each detector gets its own SensorCollector, and the connection begins here rather than in
      // start().
      return new WebSocketShakeDetector(context, SensorCollector.create(context), interactiveEvent, gestureRecognizerSettings.serviceEndpointUrl, gestureRecognizerSettings.uploadIntervalMilliseconds);
   }

   /**
    * Every delivered reading is buffered whatever its sensor type; the lock is held only for the
    * add.
    */
   @Override
   public final void onSensorChanged(SensorType sensorType, SensorEvent sensorEvent) {
      try {
         this.lock.acquire();
         this.samples.add(toSample(sensorEvent));
      } catch (Exception e) {
         Logger.debug(LogChannel.ERRORS, TAG, "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
      } catch (Throwable th) {
         this.lock.release();
         throw th;
      }
      this.lock.release();
   }

   @Override
   public final void release() {
      // The config is read again so that the same sensors that start() registered are
      // unregistered.
      DetectorConfig detectorConfig = RemoteSettings.getInstance().getDetectorConfig(interactiveEvent.method.detectedAction);
      SensorCollector sensorCollector = this.collector;
      if (sensorCollector != null) {
         sensorCollector.unregisterSensors(detectorConfig.sensors);
         this.collector.unregisterListener(this);
      }
      Timer timer = this.timer;
      if (timer != null) {
         // cancel stops future ticks, while an UploadTask already queued will find the socket
         // cleared or not open and skip the send.
         timer.cancel();
         this.timer.purge();
         this.timer = null;
      }
      WebSocketClient client = this.socket;
      if (client != null) {
         client.close();
         this.socket = null;
      }
   }

   @Override
   public final void start() {
      // Registration does not wait for the socket to open; readings buffer until onOpen starts the
      // upload timer.
      super.start();
      DetectorConfig detectorConfig = RemoteSettings.getInstance().getDetectorConfig(interactiveEvent.method.detectedAction);
      SensorCollector sensorCollector = this.collector;
      if (sensorCollector == null || this.socket == null) {
         fail(sensorCollector == null ? "Collector is null" : "WebSocket is null");
      } else {
         sensorCollector.registerListener(detectorConfig.sensors, this);
      }
   }
}
