/*
 * Gives the stored "obleno" ad zones as an observable map from parent id to one OblenoZones,
 * emitted again whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.Map;

import rx.Observable;
import sg.vallavio.common.data.OblenoZones;

public class OblenoObservable extends ProviderObservable<OblenoZones> {
    public OblenoObservable(String authority) {
        super(authority, "obleno", OblenoZones.class);
    }

    /** One item a key. */
    public Observable<Map<String, OblenoZones>> create(Context context, LoaderManager loaderManager) {
        // Only the first stored row under each parent is kept; any later rows under it are
        // dropped.
        return firstItems(context, loaderManager);
    }
}
