/*
 * Drains the detector's buffered sensor samples into one serialized batch and sends it over the
 * detector's WebSocket. It runs on AdSdk.executor once for each UploadTimerTask tick.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.google.protobuf.nano.MessageNano;

import org.java_websocket.enums.ReadyState;

final class UploadTask implements Runnable {
   final WebSocketShakeDetector detector;

   UploadTask(WebSocketShakeDetector webSocketShakeDetector) {
      this.detector = webSocketShakeDetector;
   }

   @Override
   public final void run() {
      try {
         // The lock is held while copying and clearing, so onSensorChanged cannot add samples in
         // the middle of the copy. The send runs after the lock is released, so network time does
         // not hold up sensor callbacks.
         this.detector.lock.acquire();
         byte[] data;
         try {
            this.detector.batch.samples = this.detector.samples.toArray(this.detector.batch.samples);
            data = MessageNano.toByteArray(this.detector.batch);
            // Both buffers are emptied once the batch is serialized, so these samples are gone
            // whether or not the send below happens.
            this.detector.batch.clear();
            this.detector.samples.clear();
         } finally {
            this.detector.lock.release();
         }
         if (this.detector.socket != null && this.detector.socket.getReadyState() == ReadyState.OPEN) {
            try {
               this.detector.socket.send(data);
            } catch (Exception e) {
               Logger.debug(LogChannel.ERRORS, WebSocketShakeDetector.TAG, "WebSocket ex=" + e.getMessage());
            }
         }
      } catch (Throwable th) {
         Logger.debug(LogChannel.ERRORS, WebSocketShakeDetector.TAG, "uploadData() exception=" + th.getMessage());
      }
   }
}
