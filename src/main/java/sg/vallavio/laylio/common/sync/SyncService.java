/*
 * Serves one process-wide sync adapter to the sync framework: onCreate builds it once, under a
 * class lock, and onBind returns its binder.
 */
package sg.vallavio.laylio.common.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hands the system the sync adapter (res/xml/syncadapter.xml). */
public class SyncService extends Service {
    /**
     * Static, so every instance of the service shares one adapter.
     */
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
