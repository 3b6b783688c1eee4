package sg.vallavio.laylio.common.subscriber;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.laylio.common.LaylioLogger;

/**
 * A Subscriber that only needs onNext: errors are logged and reported to Crashlytics.
 */
public abstract class CrashlyticsLoggingSubscriber<T> extends LoggingSubscriber<T> {
    @Override
    public void onError(Throwable e) {
        // The superclass logging runs first, then the same error goes to Crashlytics.
        super.onError(e);
        // A new logger each time; it holds no state.
        new LaylioLogger().logError(e);
    }
}
