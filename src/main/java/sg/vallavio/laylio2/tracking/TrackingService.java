package sg.vallavio.laylio2.tracking;

import android.app.IntentService;
import android.content.Intent;

import sg.vallavio.laylio.common.tracking.LaylioTracker;
import sg.vallavio.tracking.TrackingIntentHandler;

/**
 * Receives the tracking intents of RATrackingServiceClient and turns them back into calls on
 * LaylioTracker (Facebook App Events).
 */
public class TrackingService extends IntentService {
    private TrackingIntentHandler handler;

    public TrackingService() {
        super("TrackingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, not in the constructor, because the service cannot serve as a Context
        // before then.
        handler = new TrackingIntentHandler(new LaylioTracker(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time.
        handler.handleIntent(intent);
    }
}
