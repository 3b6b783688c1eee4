/*
 * Fires the trackers stored for one event name in an EventBatch. trackCreativeView is the only
 * public method: it looks up the list with findTrackers and passes it to dispatchEvent. On the
 * main thread each track call is handed to AdSdk.executor; on any other thread it runs directly.
 * trackCreativeView and findTrackers both lock the dispatcher, so lookups never interleave with a
 * dispatch. An event with no stored trackers gets an empty list, so nothing fires.
 */
package com.obleno.sdk.tracking;

import android.os.Looper;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the trackers for an event name in the batch's companionTrackingEvents and fires each one.
 */
public class TrackingDispatcher {

   public EventBatch trackingModel;
   private static final String TAG = "d";
   private Map<String, String> eventHistory = new HashMap<String, String>();

   public TrackingDispatcher(final EventBatch model) {
      trackingModel = model;
   }

   /**
    * Null list entries are skipped. If handing a tracker to the executor throws, the error is
    * logged and the loop goes on to the next tracker.
    */
   private void dispatchEvent(final TrackingEntry entry, final ArrayList list) {

      final int len = list.size();
      Logger.debug(LogChannel.INFORMATIONAL, TAG, "tracking event:" + entry.name + " found " + len + " mathces");
      for (int i=0; i<len; i++) {

         final Tracker tracker = (Tracker)list.get(i);
         if (tracker != null) {

            Logger.debug(LogChannel.INFORMATIONAL, TAG, "executing tracking event:" + entry.name);

            // Off the main thread, track runs synchronously, so the caller waits for each tracker
            // in turn.
            if (Looper.myLooper() != Looper.getMainLooper()) {
               tracker.track(entry);
            } else {
               try {
                  // On the main thread, tracking runs on the SDK's executor
                  AdSdk.executor.execute(new Runnable() {
                     @Override
                     public final void run() {
                        tracker.track(entry);
                     }
                  });
               } catch (Exception e) {
                  Logger.debug(LogChannel.ERRORS, TAG, "executeOnCollection exception:" + e.toString());
               }
            }
         }
      }
   }

   /**
    * When the event has a list, that same stored list is returned rather than a new one. The cast
    * assumes the batch stores ArrayList<Tracker> values.
    */
   private synchronized ArrayList findTrackers(final String event) {

      ArrayList<Tracker> list = new ArrayList<Tracker>();
      if (trackingModel.companionTrackingEvents != null && trackingModel.companionTrackingEvents.get(event) != null) {
         list = (ArrayList<Tracker>)trackingModel.companionTrackingEvents.get(event);
      } else {
         Logger.debug(LogChannel.ERRORS, TAG, "No tracking events found! for: " + event);
      }

      return list;
   }

   public final synchronized void trackCreativeView(final TrackingEntry entry) {

      // The lookup key is all lowercase and must match the companionTrackingEvents key exactly.
      dispatchEvent(entry, findTrackers("creativeview"));
   }
}
