package sg.vallavio;

import android.util.Log;

/**
 * Writes errors to the device log under the given tag.
 */
public class ErrorLogger implements RadioactiveLogger {
    private final String tag;

    public ErrorLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void logError(Throwable throwable) {
        // A throwable without a message is logged with the text "null".
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
