package com.obleno.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity currently in front, for SDK parts that must show UI or ask for permissions.
 */
public final class AppStateProvider implements Application.ActivityLifecycleCallbacks {

    /**
     * The resumed activity, or null while none is resumed.
     */
    public Activity activity;
    /**
     * An in-app notification waiting to be shown; null when none is waiting.
     */
    public Object pendingNotification;

    public AppStateProvider(Application application) {
        // Registered here and never unregistered, so the provider follows activities for as long
        // as the application lives.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Only the current activity clears the field, so a pause that arrives after the next
        // activity resumed leaves the new one in place.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
