package sg.vallavio.laylio2.tracking;

import android.content.Context;

import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.tracking.RATrackingServiceClient;

/**
 * The screens' tracker: each event becomes an intent for TrackingService, which hands it to the
 * app's tracker off the screens' thread.
 */
public class TrackerFactory {

    public AbstractTracker getTracker(Context context) {
        // Set on every call, before the client is created, so that its intents go to this app's
        // TrackingService.
        RATrackingServiceClient.setServiceClass(TrackingService.class);
        return new RATrackingServiceClient(context);
    }
}
