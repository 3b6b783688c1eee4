package sg.vallavio.laylio2.stations;

import androidx.loader.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.companionView.CompanionConfig;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.GridSpacingItemDecoration;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * <h1>StationsListActivity class</h1>
 * The Station List Activity widget.
 * This widget is used to display the available stations.
 * In addition, it is also responsible for selecting one of the available stations.
 *
 */
public class StationsListActivity extends FragmentActivityWithSubscriptions {

    private RecyclerView stationRecyclerView;
    private TextView title;
    private ImageView backgroundImage;
    private Laylio2StationsListAdapter adapter;
    private Observable<List<Station>> stationsObservable;
    private Observable<Product> productObservable;
    private SelectedItemHelper selectedItemHelper;
    private AbstractTracker tracker;

    private boolean isConnectedToNetwork = false;

    /**
     * Called when the activity is created. It is a method from its parent class.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_list_layout);

        // Defaults to false when the extra is absent, and the value is forwarded unchanged to the
        // main activity.
        if (getIntent() != null) {
            isConnectedToNetwork = getIntent().getBooleanExtra("device_has_network", false);
        }

        // Generate the tracker in the app
        tracker = new TrackerFactory().getTracker(this.getApplicationContext());

        initViews();

        // Helper class to find out what is selected item and to also change selected item.
        selectedItemHelper = new SelectedItemHelper(this.getApplicationContext(), LoaderManager.getInstance(this),
                getString(R.string.product_id), getString(R.string.contentprovider_authority));

        // Helper class to obtain stations. It exposes an observable to obtain the results.
        // The stations are selected by the product id.
        stationsObservable = new StationsObservable(getResources().getString(R.string.contentprovider_authority))
                .selectByParentId(getResources().getString(R.string.product_id), this, LoaderManager.getInstance(this)).observeOn(AndroidSchedulers.mainThread());

        // Helper class to obtain product background images. It exposes an observable to subscribe to obtain the results
        productObservable = new ProductObservable(getResources().getString(R.string.contentprovider_authority))
                .selectByParentId(getResources().getString(R.string.product_id), this, LoaderManager.getInstance(this)).observeOn(AndroidSchedulers.mainThread());

        // Setup the adapter to be used with the recyclerview.
        adapter = new Laylio2StationsListAdapter(this);

        // Setup the position of the stations in the recyclerview.
        float paddingSizeInDp = 12.0f;
        int paddingSizeInPx = DisplayUnitConverter.convertDpToPixel(paddingSizeInDp, this);
        // This sets a two-column grid. The column count passed to GridSpacingItemDecoration must
        // match the GridLayoutManager span count on the next lines. For example, 12 dp is about 36
        // px at a density of 3.
        stationRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, paddingSizeInPx, false));
        stationRecyclerView.setHasFixedSize(true);
        stationRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        stationRecyclerView.setAdapter(adapter);
    }

    /**
     * Called when the activity is resuming. It is a method from its parent class.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Track that the page has been shown.
        tracker.trackStationsListView();

        title.setText(getResources().getString(R.string.stations_selector_label));

        // Subscribe to the observable for the product for the product info
        addSubscription(productObservable.subscribe(new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {

                // Display the product background image
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ImageFinder imageFinder = new ImageFinder(product.getBackgroundImages());
                Image imageObtained = imageFinder.findImage(displayMetrics.widthPixels, displayMetrics.heightPixels);

                // No image is loaded when no image matches the screen size or the view is missing.
                if ((imageObtained != null) && (backgroundImage != null)) {
                    Picasso.get().load(imageObtained.getUrlString()).into(backgroundImage);
                }
            }
        }));

        // Subscribe to the stations observable to obtain the stations that are going to be listed in the adapter.
        addSubscription(stationsObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {

                adapter.setItems(stations);
            }
        }));

        // distinct drops repeated zone maps that are equal to ones already emitted.
        Observable<Map<String, OblenoZones>> oblenoZonesMapObs = new OblenoObservable(getString(R.string.contentprovider_authority)).create(
                getApplicationContext(), LoaderManager.getInstance(this)).observeOn(AndroidSchedulers.mainThread()).distinct();

        // Merge the observable of the item clicks and the obleno zones
        Observable<Tuple2<Station, Map<String, OblenoZones>>> stationAndOblenoZonesObs = ObservableOps.mergeWithLatest(adapter.getItemClickObservable(),
                oblenoZonesMapObs);

        // Subscribe to the item click observable so that every click stores the selected station,
        // launches the main activity and closes this one
        addSubscription(stationAndOblenoZonesObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Station, Map<String, OblenoZones>>>() {
            @Override
            public void onNext(Tuple2<Station, Map<String, OblenoZones>> stationMapTuple) {

                Station clickedStation = stationMapTuple.getA();
                Map<String, OblenoZones> oblenoZonesMap = stationMapTuple.getB();

                // Loop the adswizzzones map to find the obleno zones for the clicked station.
                for  (Map.Entry<String, OblenoZones> oblenoZonesEntry : oblenoZonesMap.entrySet()) {
                    if (clickedStation.getId().equals(oblenoZonesEntry.getKey())) {
                        // The zone values are converted with String.valueOf, so a null zone
                        // becomes the text "null".
                        String prerollZone = String.valueOf(oblenoZonesEntry.getValue().getPrerollZone().get300x250ImgZone());
                        String fallbackZone = String.valueOf(oblenoZonesEntry.getValue().getFallbackZone().get300x250ImgZone());
                        setOblenoZonesToCompanionView(prerollZone, fallbackZone);
                    }
                }

                // Set the station id as the one playing in the application so that it knows which
                // one to play.
                selectedItemHelper.setPlayingAndSelectedStationId(clickedStation.getId());

                // Track the event of station selection
                tracker.trackStationSelected(clickedStation.getId(), clickedStation.getName());

                // Launch the main activity.
                Intent launchMainActivityIntent = new Intent(StationsListActivity.this, Laylio2MainActivity.class);
                launchMainActivityIntent.putExtra("display_mini_player", true);
                launchMainActivityIntent.putExtra("device_has_network", isConnectedToNetwork);
                startActivity(launchMainActivityIntent);
                // Closing this activity after starting the main one removes the list from the back
                // stack.
                finish();
            }
        }));

        // Make the station list at least as tall as the screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Multiplying by 100 and dividing by 100 leaves the height unchanged. For example, 1920
        // gives 1920. The multiplication could overflow only for heights above about 21 million
        // pixels.
        int minHeight = displaymetrics.heightPixels * 100 / 100;
        stationRecyclerView.setMinimumHeight(minHeight);
    }

    private void initViews() {
        title = findViewById(R.id.station_selector_lbl);
        stationRecyclerView = findViewById(R.id.station_recycler_view);
        backgroundImage = findViewById(R.id.stationlist_bg_img);
    }

    private void setOblenoZonesToCompanionView(String prerollZone, String fallbackZone) {
        // The companion view fields are set before the object is passed on. Refresh is always
        // off.
        CompanionConfig companionConfig = new CompanionConfig();
        companionConfig.zoneId = prerollZone;
        companionConfig.fallbackZoneId = fallbackZone;
        companionConfig.refreshEnabled = false;
        AdSdk.setCompanionConfig(companionConfig);
    }
}
