package sg.vallavio;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does what Android does when the app's process starts and Robolectric leaves out: creates the
 * content providers of the merged manifest (Firebase's, Picasso's and Facebook's initialise their
 * libraries there).
 */
public final class ProcessStart {
    private ProcessStart() {
    }

    /**
     * The unchecked cast of Class.forName's result to a ContentProvider class.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Providers are read from the package info, which holds those of the merged manifest.
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Each provider class must be on the test classpath, or Class.forName throws and setup
            // fails.
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }
}
