/*
 * Hands each throwable from the sync to a newly created LaylioLogger's logError; the constructor's
 * context is not kept.
 */
package sg.vallavio.laylio.common.sync;

import android.content.Context;

import sg.vallavio.ExceptionLogger;
import sg.vallavio.laylio.common.LaylioLogger;

/**
 * Reports the sync's exceptions to Crashlytics.
 */
public class SyncAdapterCrashlyticsLogger implements ExceptionLogger {

    public SyncAdapterCrashlyticsLogger(Context context) {

    }

    @Override
    public void log(Throwable x) {
        new LaylioLogger().logError(x);
    }
}
