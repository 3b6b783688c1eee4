package sg.vallavio;

import android.util.Log;

import rx.Subscriber;

/**
 * A Subscriber that only needs onNext: completion is ignored and errors are written to the device log.
 */
public abstract class LoggingSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // The tag is the concrete subclass name, so the log shows which subscriber failed.
        Log.e(getClass().getName(), String.valueOf(e.getMessage()), e);
    }
}
