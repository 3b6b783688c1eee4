/*
 * Timer callback that hands each upload to AdSdk.executor, which keeps serialization and sending
 * off the timer thread; a hand-off that fails is only logged.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.util.TimerTask;

final class UploadTimerTask extends TimerTask {
   final WebSocketShakeDetector detector;

   UploadTimerTask(WebSocketShakeDetector webSocketShakeDetector) {
      this.detector = webSocketShakeDetector;
   }

   @Override
   public final void run() {
      try {
         AdSdk.executor.execute(new UploadTask(this.detector));
      } catch (Exception e) {
         Logger.debug(LogChannel.INFORMATIONAL, WebSocketShakeDetector.TAG, "uploadData() exception=" + e.getMessage());
      }
   }
}
