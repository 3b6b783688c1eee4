/*
 * Sets up the login screen's data and background work around a content provider named by
 * authority. The constructor builds loader-backed streams for the product and stations of
 * productId, the user profiles and the Obleno zones, which getStationWithOblenoObservable joins
 * with a seed stream, session coordinates and a language. initSync registers a sync account with
 * periodic sync, then starts a manual sync service and a state monitoring service, handing them
 * endpoints and the ids given at construction. The other methods check network and location
 * availability, ask for fine location permission, save the last network fix to preferences, and
 * refresh the stored profile with names from the Graph API.
 */
package sg.vallavio.laylio.common.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.common.LaylioLogger;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.sync.AppStateSyncService;
import sg.vallavio.laylio.common.sync.ManualSyncService;

/**
 * Class for background processes run from the Login Screen.
 */

public class LoginScreenBackgroundProcessManager {

    private SharedPreferences sharedPrefs;
    private Context context;
    /**
     * authority names the content provider used by the streams, sync scheduling and profile
     * writes; productId selects the product and stations and keys the stored profile.
     */
    private String authority;
    private String productId;
    private String orgId;

    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private Observable<Map<String, UserProfile>> userProfileObservable;
    private Observable<Map<String, OblenoZones>> oblenoZonesObservable;

    public LoginScreenBackgroundProcessManager(Context context,
                                               String productId,
                                               String authority,
                                               String orgId, LoaderManager loaderManager) {

        this.context = context;
        this.productId = productId;
        this.authority = authority;
        this.orgId = orgId;

        /*Provision observables for invocation*/
        initObservables(context, productId, authority, loaderManager);

        /*SharedPrefs reference*/
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /*Init Observables. Reference Radioactive Content Provider data*/
    private void initObservables(Context context, String productId, String authority, LoaderManager loaderManager) {
        // Product and stations are selected by productId, while profiles and zones come back as
        // whole maps keyed by string.
        productObservable = new ProductObservable(authority).selectByParentId(productId, context, loaderManager);
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, context, loaderManager);
        userProfileObservable = new UserProfileObservable(authority).create(context, loaderManager);
        oblenoZonesObservable = new OblenoObservable(authority).create(context, loaderManager);
    }

    /*Schedule periodic sync of data between backend and Radioactive local Content Provider*/
    private void setupAutoSync(Context context, String accountName, String accountType, long pollFrequency) {
        // Any failure while creating the account or scheduling sync is reported, and initSync
        // still goes on to start both services.
        try {
            /*Configure And Enable auto sync*/
            Account account = new Account(accountName, accountType);
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            // addAccountExplicitly returns false rather than failing when the account already
            // exists, so repeated calls keep one account and the sync settings below still apply
            // to it.
            accountManager.addAccountExplicitly(account, null, null);
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.setIsSyncable(account, authority, 1);
            // pollFrequency is in seconds, so 3600 asks for roughly hourly runs; the empty bundle
            // means the periodic sync carries no extras.
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, pollFrequency);
        } catch (Exception e) {
            new LaylioLogger().logError(e);
        }
    }

    /*Start Service that monitors the application state in the background*/
    private void startApplicationStateMonitoring(Context context, String accountName, String accountType, boolean maintainProcess) {
        Intent stateMonitoringIntent = new Intent(context, AppStateSyncService.class);
        // initSync passes the same account name and type here as to setupAutoSync, and
        // maintainProcess is forwarded unchanged.
        stateMonitoringIntent.putExtra("sync.authority.contentproviders", authority);
        stateMonitoringIntent.putExtra("sync.account.name", accountName);
        stateMonitoringIntent.putExtra("sync.account.type", accountType);
        stateMonitoringIntent.putExtra("sync.maintain.process", maintainProcess);
        context.startService(stateMonitoringIntent);
    }

    /*Start Service to sync data between backend and Radioactive local Content Provider
    in the background*/
    private void startManualSyncService(Context context,
                                        String radioactiveEndpoint,
                                        String oblenoEndpoint,
                                        String songMetadataEndpoint,
                                        String[] urlDomainMappings) {

        Intent manualSyncIntent = new Intent(context, ManualSyncService.class);
        // The action and extras are all the service receives; productId, authority and orgId come
        // from the constructor, and urlDomainMappings travels as a string array.
        manualSyncIntent.setAction("manual_sync");
        manualSyncIntent.putExtra("radioactive_endpoint", radioactiveEndpoint);
        manualSyncIntent.putExtra("obleno_endpoint", oblenoEndpoint);
        manualSyncIntent.putExtra("songs_endpoint", songMetadataEndpoint);
        manualSyncIntent.putExtra("product_id", productId);
        manualSyncIntent.putExtra("authority", authority);
        manualSyncIntent.putExtra("org_id", orgId);
        manualSyncIntent.putExtra("url_domain_mappings", urlDomainMappings);
        context.startService(manualSyncIntent);
    }

    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return oblenoZonesObservable;
    }

    public Observable<Product> getProductObservable() {
        return productObservable;
    }

    /**
     * Combines product, stations, user profile and Obleno zones for the chosen seed, location and
     * language.
     */
    public Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>> getStationWithOblenoObservable(String backendBaseUrl,
                                                                                                                         Observable<SelectedItem> selectedSeedObservable,
                                                                                                                         double sessionLatitude,
                                                                                                                         double sessionLongitude,
                                                                                                                         String language) {

        //Join around Stations So Far in Content Provider, reference UserProfile and Obleno Config
        return ObservableOps.toStationsWithObleno(context, productId, selectedSeedObservable, backendBaseUrl, sessionLatitude, sessionLongitude, productObservable, stationsObservable, userProfileObservable, oblenoZonesObservable, language);
    }


    public Observable<List<Station>> getStationsObservable() {
        return stationsObservable;
    }

    public Observable<Map<String, UserProfile>> getUserProfileObservable() {
        return userProfileObservable;
    }

    /**
     * Runs account and periodic sync setup first, then the one-off sync service, then monitoring;
     * an exception in the first step is logged and both services still start.
     */
    public void initSync(String accountName, String accountType, String radioactiveEndpoint, String oblenoEndpoint, String songMetadataEndpoint, long pollFrequency, boolean maintainProcess, String[] urlDomainMappings) {
        setupAutoSync(context, accountName, accountType, pollFrequency);
        startManualSyncService(context, radioactiveEndpoint, oblenoEndpoint, songMetadataEndpoint, urlDomainMappings);
        startApplicationStateMonitoring(context, accountName, accountType, maintainProcess);
    }

    public boolean isConnectedToNetWork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports an active network, without checking that it is
        // connected; a null active network gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    public boolean isLocationServiceAvailable() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked, so a device with just GPS enabled reports false.
        return manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    public void requestLocationPermission(Activity activity, String locationRequestText) {
        // Below Android M the permission is granted at install and nothing happens; otherwise the
        // outcome reaches the activity's onRequestPermissionsResult with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The explanation is shown and the request goes out whether or not a rationale is due:
            // on the first request, after the user declined once, and after a permanent denial.
            Toast.makeText(activity, locationRequestText, Toast.LENGTH_LONG).show();
            activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    public void storeCurrentLocationToPref() {
        LocationManager locMgr =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Reads only the cached network fix and requests no new one; without the permission or
            // a cached fix, the stored coordinates stay as they were.
            Location location = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null) {
                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor defaultSharedPrefsEditor = defaultSharedPrefs.edit();
                // Coordinates are saved as decimal strings, e.g. latitude 1.3521 becomes "1.3521",
                // so readers must parse them back.
                defaultSharedPrefsEditor.putString("shared_latitude", String.valueOf(location.getLatitude())).apply();
                defaultSharedPrefsEditor.putString("shared_longitude", String.valueOf(location.getLongitude())).apply();
            }
        }
    }

    /**
     * The caller owns the returned subscription and must unsubscribe to stop further profile
     * refreshes.
     */
    public Subscription updateUserProfile() {
        // distinctUntilChanged drops a profile map equal to the previous one, so a repeated
        // emission does not send another Graph request.
        return userProfileObservable
                .distinctUntilChanged()
                .subscribe(new CrashlyticsLoggingSubscriber<Map<String, UserProfile>>() {
                    @Override
                    public void onNext(final Map<String, UserProfile> profiles) {
                        // Only a profile already stored under productId is refreshed; its id is
                        // kept, the Graph names replace the old ones and gender is reset to
                        // UNKNOWN.
                        if(profiles.containsKey(productId)) {
                            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    if (object != null) {
                                        // optString yields empty strings for missing names, so
                                        // such a reply stores blank names; a null object, as on a
                                        // failed request, stores nothing.
                                        String fname = object.optString("first_name");
                                        String lname = object.optString("last_name");
                                        UserProfile currentProfile = profiles.get(productId);
                                        final UserProfile updatedProfile = new UserProfile(currentProfile.getId(), fname, lname, UserProfile.Gender.UNKNOWN, null);

                                        Uri userProfileUri = RadioactiveContentProvider.getUserProfileUri(authority);
                                        // The profile is written back under productId; if the
                                        // loader picks up this change, the profile stream emits
                                        // the new map again.
                                        new ContentProviderHelper<>(context.getContentResolver(), userProfileUri, new UserProfileJsonMarshaller()).store(productId, updatedProfile);
                                    }
                                }
                            });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "first_name,last_name");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    }
                });
    }


}
