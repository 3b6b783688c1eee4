/*
 * Base for screens that host the player. At startup it creates the data streams that its fragments
 * read: the product, its stations, the ad zones and the selection, all through one loader manager
 * and the authority from resources. Fragments reach them through the getters, which return null
 * until onCreate has run.
 */
package sg.vallavio.laylio2;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.AppCompatActivityWithSubscriptions;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * A screen with the player: it reads the product, its stations, their ad zones and the selection
 * for the fragments that it hosts.
 */
public abstract class BasePlayerActivity extends AppCompatActivityWithSubscriptions {
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private Observable<Map<String, OblenoZones>> oblenoZonesObservable;
    private SelectedItemHelper selectedItemHelper;
    /**
     * Built along with the activity, unlike the observables, so it is available even before
     * onCreate.
     */
    private final ChromeCastHelper chromeCastHelper = new ChromeCastHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The observables exist before the fragments are restored, since they read them.
        String productId = getString(R.string.product_id);
        String authority = getString(R.string.contentprovider_authority);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Product and stations are both read under the product id as their parent; the ad zones
        // are created with no parent id.
        productObservable = new ProductObservable(authority).selectByParentId(productId, this, loaderManager);
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, loaderManager);
        oblenoZonesObservable = new OblenoObservable(authority).create(this, loaderManager);
        // Gets the application context, so the helper keeps no reference to this activity.
        selectedItemHelper = new SelectedItemHelper(getApplicationContext(), loaderManager, productId, authority);
        super.onCreate(savedInstanceState);
    }

    public Observable<Product> getProductObservable() {
        return productObservable;
    }

    public Observable<List<Station>> getStationsObservable() {
        return stationsObservable;
    }

    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return oblenoZonesObservable;
    }

    public SelectedItemHelper getSelectedItemHelper() {
        return selectedItemHelper;
    }

    public ChromeCastHelper getChromeCastHelper() {
        return chromeCastHelper;
    }
}
