package sg.vallavio.tracking;

import android.content.Context;
import android.content.Intent;

/** Delivers each tracking intent by starting the service that it names. */
public class ServiceIntentSink implements IntentSink {
    private final Context context;

    public ServiceIntentSink(Context context) {
        // Only the application context is kept, so a sink built from a screen does not keep that
        // screen alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleIntent(Intent intent) {
        context.startService(intent);
    }
}
