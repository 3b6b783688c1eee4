package sg.vallavio.laylio.common.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Syncs the content once, off the main thread, with the endpoints and ids that the intent carries
 * (see LoginScreenBackgroundProcessManager.startManualSyncService). They are kept for the sync
 * adapter's periodic syncs, whose requests carry none.
 */
public class ManualSyncService extends IntentService {
    /**
     * Name of the preferences file that holds the settings of the last manual sync.
     */
    static final String SETTINGS = "sync_settings";
    private static final String[] KEYS = {"radioactive_endpoint", "obleno_endpoint", "songs_endpoint",
            "org_id", "product_id", "authority"};
    private static final String URL_DOMAIN_MAPPINGS = "url_domain_mappings";

    public ManualSyncService() {
        super("ManualSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the "manual_sync" action stores settings and syncs. A null intent, as after a
        // service restart, is ignored.
        if (intent == null || !"manual_sync".equals(intent.getAction())) {
            return;
        }
        SharedPreferences.Editor settings = getSharedPreferences(SETTINGS, MODE_PRIVATE).edit();
        for (String key : KEYS) {
            // A missing extra puts null, which SharedPreferences treats as removing the key.
            // Without "authority", later syncs then do nothing.
            settings.putString(key, intent.getStringExtra(key));
        }
        String[] mappings = intent.getStringArrayExtra(URL_DOMAIN_MAPPINGS);
        // The entries are joined with "\n", so no entry may contain a line break. No array stores
        // "".
        settings.putString(URL_DOMAIN_MAPPINGS, mappings == null ? "" : String.join("\n", mappings));
        // commit writes synchronously, which is fine on this worker thread. The settings are on
        // disk before the sync starts.
        settings.commit();
        syncWithStoredSettings(this);
    }

    /** Syncs with the settings of the last manual sync; does nothing before the first one. */
    static void syncWithStoredSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        String authority = settings.getString("authority", null);
        // No authority is stored before the first manual sync.
        if (authority == null) {
            return;
        }
        // Checked for "" because "".split("\n") yields one empty entry, not none.
        String mappings = settings.getString(URL_DOMAIN_MAPPINGS, "");
        new ContentSync(context.getContentResolver(), authority, new SyncAdapterCrashlyticsLogger(context))
                .sync(settings.getString("radioactive_endpoint", null),
                        settings.getString("obleno_endpoint", null),
                        settings.getString("songs_endpoint", null),
                        settings.getString("org_id", null),
                        settings.getString("product_id", null),
                        mappings.isEmpty() ? new String[0] : mappings.split("\n"));
    }
}
