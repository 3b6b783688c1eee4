/*
 * Shows an info screen with the app version and whether notifications, fine-location permission
 * and battery optimisation are on, and wires a privacy-policy link and a control that asks the
 * system to exempt the app from battery optimisation. onCreate inflates the layout and turns four
 * views into click observables. onResume then reads the current system state into the labels and
 * subscribes to those observables, so onCreate must run first. The privacy link and the label tint
 * come from product, station and selected-item data loaded through the LoaderManager from the
 * content provider named by the contentprovider_authority string.
 */
package sg.vallavio.laylio2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.AppCompatActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.webview.WebViewActivity;
import sg.vallavio.utils.SelectedItemHelper;

public class AppInfoActivity extends AppCompatActivityWithSubscriptions {

    private ImageView closeBtn;

    private View separator;

    /**
     * Status labels are set to the enabled or disabled string on every resume. The notification,
     * location and battery ones are also tinted with the selected station's primary colour.
     */
    private TextView notificationEnabledLbl;
    private TextView locationEnabledLbl;
    private TextView batteryOptimizationEnabledLbl;
    private TextView deactivateBatteryOptimizationLbl;
    private TextView batteryOptimizationLbl;
    private TextView batteryOptimizationDescLbl;
    private TextView versionLbl;
    private TextView faqLbl;
    private TextView privacyPolicyLbl;

    /**
     * Click streams are built once in onCreate and subscribed again in each onResume. They stay
     * null until onCreate has run.
     */
    private Observable<View> closeBtnClickObs;
    private Observable<View> faqLblClickObs;
    private Observable<View> privacyPolicyLblClickObs;
    private Observable<View> deactivateBatteryOptimizationLblClickObs;

    /**
     * Binds each view field by id from appinfo_activity_layout, so it must run after
     * setContentView. An id absent from the layout leaves its field null, and the later setText or
     * click wiring on it throws.
     */
    private void initViews() {
        closeBtn = findViewById(R.id.close_btn);

        notificationEnabledLbl = findViewById(R.id.notification_services_enabled_lbl);
        locationEnabledLbl = findViewById(R.id.location_services_enabled_lbl);
        batteryOptimizationLbl = findViewById(R.id.battery_optimization_lbl);
        batteryOptimizationDescLbl = findViewById(R.id.battery_optimization_desc_lbl);
        batteryOptimizationEnabledLbl = findViewById(R.id.battery_optimization_enabled_lbl);
        // This field is bound to the disable_battery_optimization_btn view, which is the control
        // whose clicks start the exemption request.
        deactivateBatteryOptimizationLbl = findViewById(R.id.disable_battery_optimization_btn);
        separator = findViewById(R.id.separator_3);
        versionLbl = findViewById(R.id.version_lbl);
        faqLbl = findViewById(R.id.faq_lbl);
        privacyPolicyLbl = findViewById(R.id.privacy_policy_lbl);
    }



    /**
     * Shows no dialog of its own. On API 23 and above, if the app is not yet exempt, it starts
     * ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS so the system shows its own prompt. Otherwise it
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void displayBatteryOptimizationAlertDialog() {

        // The runtime check is still needed alongside @TargetApi, because
        // PowerManager.isIgnoringBatteryOptimizations only exists from API 23.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoringOptimisations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (!isIgnoringOptimisations) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The data URI must be "package:" plus this app's package name, so the system
                // knows which app the request is for.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                intent.setData(packageURI);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the views and click observables once. Subscriptions are made in onResume, which
     * reuses these observables each time the activity comes back to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appinfo_activity_layout);

        initViews();

        closeBtnClickObs = ObservableOps.clicks(closeBtn);
        faqLblClickObs = ObservableOps.clicks(faqLbl);
        privacyPolicyLblClickObs = ObservableOps.clicks(privacyPolicyLbl);
        deactivateBatteryOptimizationLblClickObs = ObservableOps.clicks(deactivateBatteryOptimizationLbl);

    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onResume() {
        super.onResume();
        versionLbl.setText(String.format(getString(R.string.version_name), BuildConfig.VERSION_NAME));
        // The subscriptions are handed to the base class through addSubscriptions. Each close
        // click ends the activity.
        addSubscriptions(closeBtnClickObs.subscribe(new CrashlyticsLoggingSubscriber<View>(){

            @Override
            public void onNext(View view) {
                finish();
            }
        }));

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // Battery state is read on each resume, so coming back from the system prompt shows the
        // new state. On API 23+ an exempt app shows "disabled" and hides the deactivate control,
        // and a non-exempt app shows "enabled" with the "on" message. Below API 23 the battery
        // title, description, status and separator are hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!powerManager.isIgnoringBatteryOptimizations(getPackageName()))
            {
                batteryOptimizationEnabledLbl.setText(getString(R.string.enabled));
                batteryOptimizationDescLbl.setText(getString(R.string.battery_optimization_on_alert_msg));
            }
            else {
                batteryOptimizationEnabledLbl.setText(getString(R.string.disabled));
                batteryOptimizationDescLbl.setText(getString(R.string.battery_optimization_off_alert_msg));
                deactivateBatteryOptimizationLbl.setVisibility(View.GONE);
            }
        }
        else
        {
            batteryOptimizationLbl.setVisibility(View.GONE);
            batteryOptimizationDescLbl.setVisibility(View.GONE);
            batteryOptimizationEnabledLbl.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // Loads the product whose parent id is the product_id string. It supplies the
        // privacy-policy link.
        Observable<Product> productObservable = new ProductObservable(getString(R.string.contentprovider_authority))
                .selectByParentId(getString(R.string.product_id), getApplicationContext(), LoaderManager.getInstance(this));

        // Each privacy-label click is merged with the product stream, so onNext receives a Product
        // rather than the clicked View.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(privacyPolicyLblClickObs, productObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Product>(){

            @Override
            public void onNext(Product product) {

                // A null or empty policy string opens nothing. Otherwise WebViewActivity gets the
                // string under the selected_item extra.
                if(product.getPrivacyPolicyString() != null && !product.getPrivacyPolicyString().isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("selected_item", product.getPrivacyPolicyString());
                    startActivity(intent);
                }
            }
        }));

        addSubscriptions(deactivateBatteryOptimizationLblClickObs.subscribe(new CrashlyticsLoggingSubscriber<View>(){

            @Override
            public void onNext(View v) {
                displayBatteryOptimizationAlertDialog();
            }
        }));

        // Notification and location states are read fresh on every resume, so a change made in
        // system settings shows when the user returns.
        if(NotificationManagerCompat.from(this).areNotificationsEnabled())
        {
            notificationEnabledLbl.setText(getString(R.string.enabled));
        }
        else {
            notificationEnabledLbl.setText(getString(R.string.disabled));
        }

        // Only fine location counts here, so an app holding just coarse location shows "disabled".
        if(ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            locationEnabledLbl.setText(getString(R.string.enabled));
        }
        else {
            locationEnabledLbl.setText(getString(R.string.disabled));
        }

        Observable<List<Station>> stationsObs = new StationsObservable(getString(R.string.contentprovider_authority))
                .selectByParentId(getString(R.string.product_id), getApplicationContext(), LoaderManager.getInstance(this));

        Observable<SelectedItem> selectedItemObservable =
                new SelectedItemHelper(getApplicationContext(),
                                        getString(R.string.product_id),
                                        getString(R.string.contentprovider_authority)).getSelectedItemObservable();

        // combineLatest emits once both the station list and the selected item have emitted, and
        // again whenever either changes. The function returns the first station whose id equals
        // the selected station id, or null when none matches or the list is empty. That result
        // passes through NonNullFilter before the colouring step.
        addSubscriptions(Observable.combineLatest(stationsObs,
                selectedItemObservable, new Func2<List<Station>, SelectedItem, Station>() {
                    @Override
                    public Station call(List<Station> stations, SelectedItem selectedItem) {

                        for(Station station : stations) {
                            if(station.getId().equals(selectedItem.getSelectedStationId())) {
                                return station;
                            }
                        }

                        return null;
                    }
                }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<Station>(){

            @Override
            public void onNext(Station station) {
                // Color.rgb packs the primary colour's components with full alpha. For example,
                // 255, 128, 0 gives 0xFFFF8000, which all three status labels share.
                Colour colour = station.getColours().getPrimary();
                int titleColor = Color.rgb(colour.getR(),
                        colour.getG(),
                        colour.getB());
                notificationEnabledLbl.setTextColor(titleColor);
                locationEnabledLbl.setTextColor(titleColor);
                batteryOptimizationEnabledLbl.setTextColor(titleColor);
            }
        }));




    }
}
