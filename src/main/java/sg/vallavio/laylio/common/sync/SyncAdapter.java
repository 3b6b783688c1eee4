package sg.vallavio.laylio.common.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The periodic sync that LoginScreenBackgroundProcessManager schedules for the sync account: the
 * same sync as the last manual one.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context) {
        // true: initialization requests mark the account syncable without calling onPerformSync.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // The request's account, extras and authority are ignored; only the stored manual-sync
        // settings count.
        ManualSyncService.syncWithStoredSettings(getContext());
    }
}
