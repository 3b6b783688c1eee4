/*
 * Gives the stations stored under one product id as an observable list, loaded from that product's
 * own URI path and emitted again whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;

import rx.Observable;
import sg.vallavio.config.stations.Station;

public class StationsObservable extends ProviderObservable<Station> {
    public StationsObservable(String authority) {
        super(authority, "stations", Station.class);
    }

    /** The stations of a product. */
    public Observable<List<Station>> selectByParentId(String productId, Context context, LoaderManager loaderManager) {
        // Each finished load emits, so a product without stations yields an empty list, not
        // silence.
        return itemsOf(productId, context, loaderManager);
    }
}
