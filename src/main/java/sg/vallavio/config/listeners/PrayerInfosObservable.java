/*
 * Gives the stored prayer times, type "prayer_infos", as an observable map from parent id to that
 * parent's PrayerInfo list, emitted again whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.config.calltoprayer.PrayerInfo;

public class PrayerInfosObservable extends ProviderObservable<PrayerInfo> {
    public PrayerInfosObservable(String authority) {
        super(authority, "prayer_infos", PrayerInfo.class);
    }

    /** Items by parent id (the product or a station). */
    public Observable<Map<String, List<PrayerInfo>>> create(Context context, LoaderManager loaderManager) {
        // Each list keeps the provider's row order, and parents with no rows are not keys.
        return items(context, loaderManager);
    }
}
