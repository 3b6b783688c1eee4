/*
 * Keeps one process-wide record of whether an activity is in the foreground, fed by the
 * application's activity lifecycle callbacks. getInstance returns null until register has run;
 * later register calls do nothing. Pausing any activity clears foreground, and resuming one sets
 * it again and notifies every non-null listener added so far.
 */
package com.obleno.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class to monitor the {@link Activity} in foreground.
 */
final public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Listens to foreground events.
     */
    public interface ForegroundListener {
        void onForeground ();
    }

    /**
     * Null until register first runs.
     */
    private static ActivityTracker instance;

    private List<ForegroundListener> listeners = new ArrayList<ForegroundListener> ();

    /**
     * Starts true, so it reads as foreground until the first pause arrives.
     */
    public boolean foreground = true;

    private ActivityTracker() {};

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static void register ( Application application ) {
        if ( instance == null ) {
            instance = new ActivityTracker ();
            application.registerActivityLifecycleCallbacks (instance);
        }
    }

    public final void addListener (ForegroundListener listener) {
        listeners.add (listener);
    }

    public final void removeListener (ForegroundListener listener) {
        listeners.remove (listener);
    }

    @Override
    public final void onActivityCreated (Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed (Activity activity) {
    }

    @Override
    public final void onActivityPaused (Activity activity) {
        foreground = false;
    }

    @Override
    public final void onActivityResumed (Activity activity) {
        foreground = true;
        // Listeners run in the order they were added; addListener accepts null, so null entries
        // are skipped here.
        for ( final ForegroundListener listener : listeners ) {
            if ( listener != null )  {
                listener.onForeground ();
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState (Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted (Activity activity) {
    }

    @Override
    public final void onActivityStopped (Activity activity) {
    }
}
