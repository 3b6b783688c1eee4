package sg.vallavio.laylio.common.sync;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Watches the application's state while the app runs: each time the app comes back to the
 * foreground, the sync account's content is synced again. With sync.maintain.process the system
 * restarts the service if it stops it.
 */
public class AppStateSyncService extends Service {
    private Application.ActivityLifecycleCallbacks callbacks;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callbacks are registered once per service instance; later start commands only recompute
        // the return value. A null intent registers nothing.
        if (intent != null && callbacks == null) {
            final String authority = intent.getStringExtra("sync.authority.contentproviders");
            final Account account = new Account(intent.getStringExtra("sync.account.name"), intent.getStringExtra("sync.account.type"));
            callbacks = new ForegroundCallbacks() {
                @Override
                void onForeground() {
                    Bundle extras = new Bundle();
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    // Manual ignores the auto-sync setting and backoff; expedited puts the request
                    // ahead of queued syncs.
                    ContentResolver.requestSync(account, authority, extras);
                }
            };
            getApplication().registerActivityLifecycleCallbacks(callbacks);
        }
        boolean maintainProcess = intent != null && intent.getBooleanExtra("sync.maintain.process", false);
        // START_REDELIVER_INTENT hands the same intent back after a restart, so the account and
        // authority are known again.
        return maintainProcess ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the application from calling into a destroyed service.
        if (callbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Calls onForeground when an activity starts while none of the app's was started. */
    private abstract static class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        // The service is started from a started activity.
        private int started = 1;

        abstract void onForeground();

        @Override
        public void onActivityStarted(Activity activity) {
            // The foreground begins when the count goes from 0 to 1. Example: starting at 1, a
            // stop gives 0 and the next start syncs, giving 1.
            if (started++ == 0) {
                onForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When one activity opens another, the new one starts before the old one stops, so the
            // count stays above 0 and no sync runs.
            started--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
