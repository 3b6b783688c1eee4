package sg.vallavio.laylio.common.sync;

import android.content.Context;

import sg.vallavio.ExceptionLogger;

/**
 * Both the constructor and log do nothing, so exceptions passed to log are discarded.
 */
public class SyncAdapterCrashlyticsLogger implements ExceptionLogger {

    public SyncAdapterCrashlyticsLogger(Context context) {

    }

    @Override
    public void log(Throwable x) {

    }
}
