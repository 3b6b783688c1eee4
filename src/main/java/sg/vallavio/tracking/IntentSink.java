package sg.vallavio.tracking;

import android.content.Intent;

/** Where tracking intents go. */
public interface IntentSink {
    /**
     * Called once per tracking intent; the implementation decides how the intent is delivered.
     */
    void handleIntent(Intent intent);
}
