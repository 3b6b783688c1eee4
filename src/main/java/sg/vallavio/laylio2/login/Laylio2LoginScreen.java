/*
 * Runs the app's entry screen, which offers Facebook login or a skip and then hands off to the
 * main player or the station list. onCreate reads resource values, finds the views and builds the
 * shared helpers and streams. onResume starts sync and tracking and adds the subscriptions that
 * leave the screen. Each exit path waits for the combined stations, selected item, Obleno
 * configuration and play queue, then goes through getNextActivityIntent. That method picks the
 * next screen and records the selection; splash launches that are online go through
 * SplashVideoAdsActivity first. Exits fire on a Facebook login, a token change, a skip, a prayer
 * alarm flag, or an existing login.
 */
package sg.vallavio.laylio2.login;

import androidx.loader.app.LoaderManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import sg.vallavio.laylio.common.login.LoginScreenBackgroundProcessManager;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleLayoutColorSubscriber;
import sg.vallavio.laylio.common.subscriber.ProductImageAndPrivacyPolicyReadySubscriber;
import sg.vallavio.laylio.common.subscriber.ProductVersionSupportSubscriber;
import sg.vallavio.laylio.common.utils.AlertDialogUtils;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SplashVideoAdsActivity;
import sg.vallavio.laylio2.TestableIndeterminateProgressBar;
import sg.vallavio.laylio2.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio2.calltoprayer.Laylio2PrayerAlarmService;
import sg.vallavio.laylio2.helpers.AdvertisingIdHelper;
import sg.vallavio.laylio2.stations.StationsListActivity;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.webview.WebViewActivity;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageDownloader;
import sg.vallavio.utils.SelectedItemHelper;

public class Laylio2LoginScreen extends FragmentActivityWithSubscriptions {

    /**
     * Only used as the single value that triggers the sync work in onResume; its content is never
     * read.
     */
    private final String INIT_SYNC = "init_sync";
    /**
     * Read from a boolean resource in initResourcesValues and passed unchanged to initSync.
     */
    private boolean maintainSyncProcess;
    private FacebookHelper facebookHelper;
    private TestableIndeterminateProgressBar loadingCircle;
    private RelativeLayout loginLayout;
    private TextView fbloginAndOutLbl;
    private TextView privacyPolicyLbl;
    private String productId;
    private String playerId;
    private ImageDownloader imageDownloader;
    private boolean useFacebook;

    private AbstractTracker tracker;
    private Subscription facebookLoginSubscription;
    /**
     * True unless the launching intent's action is "manual_login"; a null intent also counts as a
     * splash launch.
     */
    private boolean isSplash;
    private AdvertisingIdHelper adHelper;
    /**
     * Starts with false, so its first pairing with station data launches nothing; only a true
     * value makes that subscription navigate.
     */
    private BehaviorSubject<Boolean> alarmReceivedSubject;
    private Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable;
    /**
     * Loaded once in onCreate, so onStop always stores this value plus one, not a running total
     * within one activity instance.
     */
    private int launchTimes;
    private Observable<View> skipBtnClickObservable;
    private Observable<View> privacyPolicyLblClickObservable;
    /**
     * Combines the latest selected item and station list as a pair; it emits only after both
     * sources have emitted once, and then on every later emission of either.
     */
    private Observable<Tuple2<SelectedItem, List<Station>>> selectedItemWithStationsObs;
    private MaterialRippleLayout loginRippleLayout;
    private MaterialRippleLayout skipRippleLayout;
    private View loginView;
    private View fbLoginBtn;
    private Button skipLoginBtn;
    private ImageView backgroundImage;
    private ImageView appLogo;
    private LoginScreenBackgroundProcessManager loginScreenBackgroundProcessManager;
    private SelectedItemHelper selectedItemHelper;
    private SharedPreferences sharedPreferences;
    private String authority;
    /**
     * Play queue stream joined with the advertising id stream; it feeds the combined station and
     * queue data that every exit path waits for.
     */
    private Observable<PlayQueueWithId> playQueueWithIdObs;
    private String syncAccountName;
    private String syncAccountType;
    private String radioactiveApiBaseUrl;
    private String radioactiveOblenoApiBaseUrl;
    private String radioactiveSongsApiBaseUrl;
    /**
     * Whole-number interval read from an integer resource and passed to initSync without
     * conversion.
     */
    private long syncInterval;
    /**
     * String array resource passed to initSync as is.
     */
    private String[] domainMappings;
    private String orgId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the Facebook helper so that the login flow started in
        // subscribeToFbLoginBtnClick can complete.
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: initViews and initResourcesValues fill fields that the manager,
        // helpers and label setup read. Building the manager first would pass null productId and
        // authority.
        setContentView(R.layout.login_screen_layout);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Number of earlier non-manual launches; it is incremented in onStop.
        launchTimes = sharedPreferences.getInt("launch_times", 0);
        initViews();
        initResourcesValues();
        loginScreenBackgroundProcessManager = new LoginScreenBackgroundProcessManager(this, productId, authority, orgId, LoaderManager.getInstance(this));
        // Asks for location as soon as the manager exists; the answer arrives in
        // onRequestPermissionsResult.
        loginScreenBackgroundProcessManager.requestLocationPermission(this, getString(R.string.location_request_explanation));
        selectedItemHelper = new SelectedItemHelper(getApplicationContext(), LoaderManager.getInstance(this), productId, authority);
        selectedItemWithStationsObs = Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), loginScreenBackgroundProcessManager.getStationsObservable(), new PairUp<SelectedItem, List<Station>>());
        facebookHelper = new FacebookHelper(this);
        adHelper = new AdvertisingIdHelper(this);
        playQueueWithIdObs = ObservableOps.toPlayQueueWithId(new PlayQueueObservable(authority).create(getApplicationContext(), LoaderManager.getInstance(this)), adHelper.getAdIdObservable());
        // Example: action "manual_login" gives isSplash false; any other action, a null action or
        // a null intent gives true.
        isSplash = !"manual_login".equals(getIntent() == null ? null : getIntent().getAction());
        // An existing login keeps the login layout hidden and shows the logout label. Otherwise
        // the whole screen view is shown, while initViews has already hidden the layout until
        // product data arrives.
        if (facebookHelper.isLoggedInWithFacebook()) {
            fbloginAndOutLbl.setText(getResources().getString(R.string.logout_text));
            loginLayout.setVisibility(View.GONE);
        } else {
            fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
            loginView.setVisibility(View.VISIBLE);
        }
        // The skip button stays visible only on a splash launch with Facebook enabled and no
        // existing login. In every other case it is hidden but still laid out.
        if (!isSplash || !useFacebook || facebookHelper.isLoggedInWithFacebook()) {
            skipLoginBtn.setVisibility(View.INVISIBLE);
        }
        // Created once here so the skip click stream can be reused by several subscriptions in
        // onResume.
        skipBtnClickObservable = ObservableOps.clicks(skipLoginBtn);
        privacyPolicyLblClickObservable = ObservableOps.clicks(privacyPolicyLbl);
        // The label resource is read as HTML so its markup is rendered.
        privacyPolicyLbl.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_label)));
        alarmReceivedSubject = BehaviorSubject.create(false);
        // distinctUntilChanged drops repeated equal maps, so the prayer alarm service is not
        // started again for unchanged prayer data.
        prayerInfosObservable = new PrayerInfosObservable(authority).create(getApplicationContext(), LoaderManager.getInstance(this)).distinctUntilChanged();
        // A launch flagged with "to_start_call_to_prayer_activity" opens the call-to-prayer screen
        // on top. The login screen is not finished.
        if (getIntent() != null && getIntent().getBooleanExtra("to_start_call_to_prayer_activity", false)) {
            Intent prayerTimeCallIntent = new Intent(getApplicationContext(), CallToPrayerActivity.class);
            startActivity(prayerTimeCallIntent);
        }
        imageDownloader = new ImageDownloader(getApplicationContext());
        // Clears every cached downloaded image each time the activity is created.
        imageDownloader.clearAllDownloadedImagesInCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops what onResume started.
        facebookHelper.stopTrackingFacebookStatus();
        // This subscription is kept outside addSubscription, so it must be released here
        // separately.
        if (facebookLoginSubscription != null) {
            facebookLoginSubscription.unsubscribe();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only for request code 1 when the first permission was granted. If location services
        // are still unavailable, a dialog points the user to settings.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!loginScreenBackgroundProcessManager.isLocationServiceAvailable()) {
                AlertDialogUtils.constructAndShowDialog(this, R.string.location_request_alert_title, R.string.alert_check_setting_msg, R.string.alert_check_setting_positive_btn, R.string.alert_dialog_negative_btn, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync setup and the location store run off the main thread, one after the other, on a new
        // thread for each resume.
        addSubscription(Observable.just(INIT_SYNC).observeOn(Schedulers.newThread()).subscribe(new CrashlyticsLoggingSubscriber<String>() {
            @Override
            public void onNext(String s) {
                loginScreenBackgroundProcessManager.initSync(syncAccountName, syncAccountType, radioactiveApiBaseUrl, radioactiveOblenoApiBaseUrl, radioactiveSongsApiBaseUrl, syncInterval, maintainSyncProcess, domainMappings);
                loginScreenBackgroundProcessManager.storeCurrentLocationToPref();
            }
        }));
        // Runs on each resume; it creates a default profile only when none exists for this
        // product.
        createDefaultUserProfileWithAdId();
        // The dialog lets the user carry on offline or close the screen; the subscriptions below
        // are still added either way.
        if (!loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
            promptNoNetworkDialog();
        }
        facebookHelper.startTrackingFacebookStatus();
        // Waits 500 ms after the first product emission, takes just that one, and pairs it with
        // the advertising id. A tracker is created only once a non-empty id arrives, so every
        // other use of tracker checks for null.
        addSubscription(Observable.combineLatest(loginScreenBackgroundProcessManager.getProductObservable().delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).first(),
                adHelper.getAdIdObservable(), new PairUp<Product, String>()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, String>>() {
            @Override
            public void onNext(Tuple2<Product, String> productAndAdId) {
                if (productAndAdId.getB() == null || productAndAdId.getB().isEmpty()) {
                    return;
                }
                tracker = new TrackerFactory().getTracker(getApplicationContext());
                tracker.trackApplicationStart();
                tracker.trackLoginScreenOpenScreen();
            }
        }));
        addSubscription(loginScreenBackgroundProcessManager.getStationsObservable().subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                // An empty default_station_id skips the search. Otherwise a matching station in
                // each emitted list becomes both the playing and the selected station.
                String defaultStationId = getString(R.string.default_station_id);
                if (!defaultStationId.isEmpty()) {
                    for (Station station : stations) {
                        if (station.getId().equals(defaultStationId)) {
                            selectedItemHelper.setPlayingAndSelectedStationId(station.getId());
                        }
                    }
                }
            }
        }));
        // Recolours the login and skip ripple layouts from the selected item and stations.
        addSubscription(selectedItemWithStationsObs.subscribe(new SelectedItemRippleLayoutColorSubscriber(getListOfRippleLayout())));
        // Hands the product stream, on the main thread, to the subscriber that fills in the
        // background, logo and privacy label and switches the loading and login views.
        addSubscription(loginScreenBackgroundProcessManager.getProductObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new ProductImageAndPrivacyPolicyReadySubscriber(
                this, loginLayout, loadingCircle, privacyPolicyLbl, backgroundImage, appLogo)));
        // Gives the product stream to the version check with an alert builder and the update
        // texts, so it can prompt for an app update.
        addSubscription(loginScreenBackgroundProcessManager.getProductObservable().subscribe(new ProductVersionSupportSubscriber(
                this, new AlertDialog.Builder(this), getString(R.string.update_app_message), getString(R.string.update_app_label), getPackageName())));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored coordinates are strings in preferences; a missing value becomes NaN, which is
        // then passed on as the coordinate.
        double storedLatitude = Double.valueOf(prefs.getString("shared_latitude", String.valueOf(Double.NaN)));
        double storedLongitude = Double.valueOf(prefs.getString("shared_longitude", String.valueOf(Double.NaN)));
        // Every exit path below combines with this stream, so none of them can navigate before
        // stations with Obleno data, the selected item and the play queue have all arrived.
        Observable<StationsAndPlayQueueWithSelectedItem> stationsAndPlayQueueObservable =
                Observable.combineLatest(loginScreenBackgroundProcessManager.getStationWithOblenoObservable(playerId, selectedItemHelper.getSelectedItemObservable(), storedLatitude, storedLongitude, ""),
                playQueueWithIdObs, (stationsWithSelItemWithOblenoProperties, playQueueWithId) -> buildStationsAndPlayQueue(stationsWithSelItemWithOblenoProperties, playQueueWithId));
        // Facebook login success is paired with the latest stations and play queue, so leaving the
        // screen waits until station data has arrived. A successful login records tracking,
        // refreshes the user profile and hides both buttons before navigating.
        // This subscription stays through a pause, as Facebook's login result comes before the
        // screen resumes; each resume replaces the one before, and the last is released at destroy.
        if (facebookLoginSubscription != null) {
            facebookLoginSubscription.unsubscribe();
        }
        facebookLoginSubscription = ObservableOps.mergeWithLatest(facebookHelper.getFacebookLoginSuccessObservable(),
                stationsAndPlayQueueObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, StationsAndPlayQueueWithSelectedItem>>() {
            @Override
            public void onNext(Tuple2<Boolean, StationsAndPlayQueueWithSelectedItem> loginStatusAndStations) {
                // On success the login is tracked, the profile update is kept as a subscription
                // and both buttons are hidden. Navigation then runs whether or not the flag was
                // true.
                boolean isLoginSuccess = loginStatusAndStations.getA();
                StationsAndPlayQueueWithSelectedItem stationsAndPlayQueueWithSelectedItem = loginStatusAndStations.getB();
                List<Station> stations = stationsAndPlayQueueWithSelectedItem.getStations();
                SelectedItem selectedItem = stationsAndPlayQueueWithSelectedItem.getSelectedItem();
                PlayQueue playQueue = stationsAndPlayQueueWithSelectedItem.getPlayQueue();
                if (isLoginSuccess) {
                    if (tracker != null) {
                        tracker.trackLoginWithFacebook();
                    }
                    addSubscription(loginScreenBackgroundProcessManager.updateUserProfile());
                    fbLoginBtn.setVisibility(View.INVISIBLE);
                    skipLoginBtn.setVisibility(View.INVISIBLE);
                }
                // A splash launch that is online goes to SplashVideoAdsActivity with the real next
                // intent as an extra. Offline, or on a manual launch, it goes straight to the next
                // screen.
                if (isSplash) {
                    if (loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
                        Intent intent = new Intent(Laylio2LoginScreen.this, SplashVideoAdsActivity.class);
                        intent.putExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT, getNextActivityIntent(stations, selectedItem, playQueue));
                        startActivity(intent);
                        finish();
                    } else {
                        launchNextActivity(stations, selectedItem, playQueue);
                    }
                } else {
                    launchNextActivity(stations, selectedItem, playQueue);
                }
            }
        });
        // Each skip tap, including the timed tap below, is joined with the latest combined data
        // and goes through the same splash-or-direct choice as a login.
        addSubscription(ObservableOps.mergeLatestWithClickstream(skipBtnClickObservable, stationsAndPlayQueueObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<StationsAndPlayQueueWithSelectedItem>() {
                    @Override
                    public void onNext(StationsAndPlayQueueWithSelectedItem stationsAndPlayQueueWithSelectedItem) {
                        List<Station> stations = stationsAndPlayQueueWithSelectedItem.getStations();
                        SelectedItem selectedItem = stationsAndPlayQueueWithSelectedItem.getSelectedItem();
                        PlayQueue playQueue = stationsAndPlayQueueWithSelectedItem.getPlayQueue();
                        if (isSplash) {
                            if (loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
                                Intent intent = new Intent(Laylio2LoginScreen.this, SplashVideoAdsActivity.class);
                                intent.putExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT, getNextActivityIntent(stations, selectedItem, playQueue));
                                startActivity(intent);
                                finish();
                            } else {
                                launchNextActivity(stations, selectedItem, playQueue);
                            }
                        } else {
                            launchNextActivity(stations, selectedItem, playQueue);
                        }
                    }
                }
        ));
        addSubscription(ObservableOps.mergeWithLatest(alarmReceivedSubject, stationsAndPlayQueueObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, StationsAndPlayQueueWithSelectedItem>>() {
                    @Override
                    public void onNext(Tuple2<Boolean, StationsAndPlayQueueWithSelectedItem> alarmReceivedAndStationsAndPlayQueue) {
                        boolean alarmReceived = alarmReceivedAndStationsAndPlayQueue.getA();
                        StationsAndPlayQueueWithSelectedItem stationsAndPlayQueueWithSelectedItem = alarmReceivedAndStationsAndPlayQueue.getB();
                        // Only a true alarm flag navigates, and it always goes straight to the
                        // next screen with no splash ad step.
                        if (alarmReceived) {
                            launchNextActivity(stationsAndPlayQueueWithSelectedItem.getStations(), stationsAndPlayQueueWithSelectedItem.getSelectedItem(), stationsAndPlayQueueWithSelectedItem.getPlayQueue());
                        }
                    }
                }));
        addSubscription(ObservableOps.mergeWithLatest(facebookHelper.getAccessTokenChangedObservable(), stationsAndPlayQueueObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, StationsAndPlayQueueWithSelectedItem>>() {
                    @Override
                    public void onNext(Tuple2<Boolean, StationsAndPlayQueueWithSelectedItem> accessTokenChangedWithStations) {
                        boolean tokenChanged = accessTokenChangedWithStations.getA();
                        StationsAndPlayQueueWithSelectedItem stationsAndPlayQueueWithSelectedItem = accessTokenChangedWithStations.getB();
                        List<Station> stations = stationsAndPlayQueueWithSelectedItem.getStations();
                        SelectedItem selectedItem = stationsAndPlayQueueWithSelectedItem.getSelectedItem();
                        PlayQueue playQueue = stationsAndPlayQueueWithSelectedItem.getPlayQueue();
                        // A false token change flag is ignored; a true one follows the same
                        // splash-or-direct choice as login and skip.
                        if (tokenChanged) {
                            if (isSplash) {
                                if (loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
                                    Intent intent = new Intent(Laylio2LoginScreen.this, SplashVideoAdsActivity.class);
                                    intent.putExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT, getNextActivityIntent(stations, selectedItem, playQueue));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    launchNextActivity(stations, selectedItem, playQueue);
                                }
                            } else {
                                launchNextActivity(stations, selectedItem, playQueue);
                            }
                        }
                    }
                }));
        addSubscription(stationsAndPlayQueueObservable.subscribe(new CrashlyticsLoggingSubscriber<StationsAndPlayQueueWithSelectedItem>() {
            @Override
            public void onNext(StationsAndPlayQueueWithSelectedItem stationsAndPlayQueueWithSelectedItem) {
                List<Station> stations = stationsAndPlayQueueWithSelectedItem.getStations();
                SelectedItem selectedItem = stationsAndPlayQueueWithSelectedItem.getSelectedItem();
                PlayQueue playQueue = stationsAndPlayQueueWithSelectedItem.getPlayQueue();
                // Handles a user who is already logged in: on each data emission both buttons are
                // hidden and the screen is left. When online, the profile is updated and the
                // splash ad screen is used even on a manual launch.
                if (facebookHelper.isLoggedInWithFacebook()) {
                    fbLoginBtn.setVisibility(View.INVISIBLE);
                    skipLoginBtn.setVisibility(View.INVISIBLE);
                    if (loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
                        addSubscription(loginScreenBackgroundProcessManager.updateUserProfile());
                        Intent intent = new Intent(Laylio2LoginScreen.this, SplashVideoAdsActivity.class);
                        intent.putExtra(SplashVideoAdsActivity.NEXT_ACTIVITY_INTENT, getNextActivityIntent(stations, selectedItem, playQueue));
                        startActivity(intent);
                        finish();
                    } else {
                        launchNextActivity(stations, selectedItem, playQueue);
                    }
                }
            }
        }));
        // With Facebook off, both buttons are hidden, and after login_waiting seconds the skip
        // button is clicked in code. That drives the same skip subscriptions as a tap.
        if (!useFacebook) {
            fbLoginBtn.setVisibility(View.INVISIBLE);
            skipLoginBtn.setVisibility(View.INVISIBLE);

            addSubscription(Observable.timer(getResources().getInteger(R.integer.login_waiting), TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Long>() {
                @Override
                public void onNext(Long seconds) {
                    skipLoginBtn.performClick();
                }
            }));
        }
        // Skip clicks have two subscribers, the navigation one above and this one, which shows the
        // loading circle and tracks the click.
        subscribeToFbLoginBtnClick();
        subscribeToPrivacyPolicyLblClick();
        addSubscription(skipBtnClickObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                showLoadingCircle();
                if (tracker != null) {
                    tracker.trackLoginScreenButtonClick("Skip for this session");
                }
            }
        }));
        addSubscription(prayerInfosObservable.subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<PrayerInfo>>>() {
            @Override
            public void onNext(Map<String, List<PrayerInfo>> prayerInfos) {
                // Starts the alarm service once per emission when any prayer list in the map is
                // non-empty; an empty map, or only empty lists, starts nothing.
                for (Map.Entry<String, List<PrayerInfo>> prayerInfosEntry : prayerInfos.entrySet()) {
                    if (!prayerInfosEntry.getValue().isEmpty()) {
                        startPrayerAlarmService();
                        break;
                    }
                }
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counts only non-manual launches. A null intent is not counted here, although onCreate
        // treats it as a splash launch.
        if (getIntent() != null && !"manual_login".equals(getIntent().getAction())) {
            sharedPreferences.edit().putInt("launch_times", launchTimes + 1).apply();
        }
    }

    private void createDefaultUserProfileWithAdId() {
        Uri userProfileUri = RadioactiveContentProvider.getUserProfileUri(authority);
        ContentProviderHelper helper = new ContentProviderHelper<>(getContentResolver(), userProfileUri, new UserProfileJsonMarshaller());
        // combineLatest re-runs the function whenever either the profiles or the ad id emits. Each
        // run stores the ad id in preferences and returns a new profile only when no entry exists
        // for productId.
        addSubscription(Observable.combineLatest(loginScreenBackgroundProcessManager.getUserProfileObservable(), adHelper.getAdIdObservable(), new Func2<Map<String, UserProfile>, String, UserProfile>() {
            @Override
            public UserProfile call(Map<String, UserProfile> userProfiles, String adId) {
                storeAdvertisingIdToPrefs(adId);
                // Null means a profile already exists; the filter below drops it, so an existing
                // profile is never overwritten.
                return !userProfiles.containsKey(productId) ? new UserProfile(adId) : null;
            }
        }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                helper.store(productId, userProfile);
            }
        }));
    }

    /**
     * Order is login then skip; it is passed to the ripple colour subscriber in onResume.
     */
    private List<MaterialRippleLayout> getListOfRippleLayout() {
        List<MaterialRippleLayout> materialRippleLayouts = new ArrayList<>();
        materialRippleLayouts.add(loginRippleLayout);
        materialRippleLayouts.add(skipRippleLayout);
        return materialRippleLayouts;
    }

    private Intent getNextActivityIntent(List<Station> stations, SelectedItem selectedItem, PlayQueue playQueue) {
        // selectedItem must be non-null, since its playing station id is read before any branch.
        String playingStationId = selectedItem.getPlayingStationId();
        // No stations means podcast mode: the main activity opens with the mini player and with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (stations.isEmpty()) {
            Intent intent = new Intent(Laylio2LoginScreen.this, Laylio2MainActivity.class);
            selectedItemHelper.setPlaybackType(PlaybackType.PODCAST);
            intent.putExtra("display_mini_player", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
            return intent;
        }
        // A single station is both played and selected. Unlike the other main-activity branch,
        // this intent does not add FLAG_ACTIVITY_CLEAR_TOP.
        if (stations.size() == 1) {
            selectedItemHelper.setPlaybackType(PlaybackType.STATION);
            selectedItemHelper.setPlayingAndSelectedStationId(stations.get(0).getId());
            Intent intent = new Intent(Laylio2LoginScreen.this, Laylio2MainActivity.class);
            intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
            intent.putExtra("display_mini_player", true);
            return intent;
        }
        // Example: stations with ids "a" and "b" and playing id "b" set STATION playback and open
        // the main activity. A playing id of "c" or null falls through to the station list.
        if (selectedStationFound(stations, playingStationId)) {
            selectedItemHelper.setPlaybackType(PlaybackType.STATION);
            selectedItemHelper.setPlayingStationId(playingStationId);
            Intent intent = new Intent(Laylio2LoginScreen.this, Laylio2MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
            intent.putExtra("display_mini_player", true);
            return intent;
        } else {
            // The station list intent leaves the playback type and selection unchanged.
            Intent intent = new Intent(Laylio2LoginScreen.this, StationsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
            return intent;
        }
    }

    private void initResourcesValues() {
        productId = getString(R.string.product_id);
        authority = getString(R.string.contentprovider_authority);
        // Player id is the app_name string with "_android" appended, used when requesting stations
        // with Obleno data.
        playerId = getString(R.string.app_name) + "_android";
        syncAccountName = getString(R.string.sync_account_name);
        syncAccountType = getString(R.string.sync_account_type);
        radioactiveApiBaseUrl = getString(R.string.radioactive_api_base_url);
        radioactiveOblenoApiBaseUrl = getString(R.string.radioactive_obleno_api_base_url);
        radioactiveSongsApiBaseUrl = getString(R.string.radioactive_songs_api_base_url);
        // getInteger result widened to long for syncInterval.
        syncInterval = getResources().getInteger(R.integer.sync_interval_in_seconds);
        maintainSyncProcess = getResources().getBoolean(R.bool.maintain_sync_process);
        useFacebook = getResources().getBoolean(R.bool.use_facebook);
        domainMappings = getResources().getStringArray(R.array.domain_mapping);
        orgId = getResources().getString(R.string.org_id);
    }

    private void initViews() {
        loginView = findViewById(R.id.login_screen);
        backgroundImage = findViewById(R.id.login_screen_bg_img);
        appLogo = findViewById(R.id.app_logo_img);
        loadingCircle = findViewById(R.id.progressBar);
        // The screen starts with the loading circle visible and the login layout gone; product
        // data in onResume switches them.
        loadingCircle.setVisibility(View.VISIBLE);
        loginLayout = findViewById(R.id.layout_fb_login);
        loginLayout.setVisibility(View.GONE);
        fbLoginBtn = findViewById(R.id.fb_login_view);
        skipLoginBtn = findViewById(R.id.skip_login_btn);
        loginRippleLayout = findViewById(R.id.ripple_fb_layout);
        skipRippleLayout = findViewById(R.id.skip_login_ripple_layout);
        fbloginAndOutLbl = findViewById(R.id.login_logout_lbl);
        // The login label and skip button share one integer text size resource, applied through
        // setTextSize.
        fbloginAndOutLbl.setTextSize(getResources().getInteger(R.integer.common_login_text_size));
        skipLoginBtn.setTextSize(getResources().getInteger(R.integer.common_login_text_size));
        privacyPolicyLbl = findViewById(R.id.privacy_policy_lbl);
    }

    private void launchNextActivity(List<Station> stations, SelectedItem selectedItem, PlayQueue playQueue) {
        // Building the intent also writes the playback type and selection through
        // selectedItemHelper, so those changes happen before the next screen starts.
        Intent validIntentToLaunch = getNextActivityIntent(stations, selectedItem, playQueue);
        startActivity(validIntentToLaunch);
        // Finishing removes the login screen, so back from the next screen does not return here.
        finish();
    }

    private void promptNoNetworkDialog() {
        // Not cancelable, so the user must choose: proceed only dismisses, while the negative
        // button also finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.network_connection_alert_title)
                .setMessage(R.string.network_connection_alert_msg)
                .setPositiveButton(R.string.network_connection_alert_proceed_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Holds one snapshot of the data every exit path needs. Its stations list is its own copy,
     * while the other fields keep the references passed in.
     */
    private class StationsAndPlayQueueWithSelectedItem {
        private List<Station> stations = new ArrayList<>();
        private OblenoConfiguration oblenoConfiguration;
        private SelectedItem selectedItem;
        private PlayQueue playQueue;

        public StationsAndPlayQueueWithSelectedItem(List<Station> stations, OblenoConfiguration oblenoConfiguration, SelectedItem selectedItem, PlayQueue playQueue) {
            this.stations.clear();
            // Copies the elements so later changes to the caller's list do not reach this
            // snapshot; a null list throws here.
            this.stations.addAll(stations);
            this.oblenoConfiguration = oblenoConfiguration;
            this.selectedItem = selectedItem;
            this.playQueue = playQueue;
        }

        public OblenoConfiguration getOblenoConfiguration() {
            return oblenoConfiguration;
        }

        public PlayQueue getPlayQueue() {
            return playQueue;
        }

        public SelectedItem getSelectedItem() {
            return selectedItem;
        }

        public List<Station> getStations() {
            return stations;
        }
    }

    /**
     * The outer pair's first element holds stations and the selected item, and its second element
     * holds the Obleno configuration.
     */
    private StationsAndPlayQueueWithSelectedItem buildStationsAndPlayQueue(Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration> stationsWithSelItemWithOblenoProperties,
                                                                           PlayQueueWithId playQueueWithId) {
        // The constructor order differs from the tuple order: stations and selected item come from
        // the inner pair, and Obleno data from the outer second element.
        return new StationsAndPlayQueueWithSelectedItem(stationsWithSelItemWithOblenoProperties.getA().getA(),
                stationsWithSelItemWithOblenoProperties.getB(), stationsWithSelItemWithOblenoProperties.getA().getB(), playQueueWithId.getPlayQueue());
    }

    private boolean selectedStationFound(List<Station> stations, String playingStationId) {
        for (Station station : stations) {
            // Linear scan by id; a null playing id never matches, because equals with null is
            // false.
            if (station.getId().equals(playingStationId)) {
                return true;
            }
        }
        return false;
    }

    private void showLoadingCircle() {
        loadingCircle.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the login layout's space, so the screen does not reflow while loading.
        loginLayout.setVisibility(View.INVISIBLE);
    }

    private void startPrayerAlarmService() {
        // The service gets the product id and content provider authority as extras. Calling
        // startService again for an already running service only delivers the new intent.
        Intent intent = new Intent(this, Laylio2PrayerAlarmService.class);
        intent.putExtra("product_id", productId);
        intent.putExtra("authority", authority);
        startService(intent);
    }

    private void storeAdvertisingIdToPrefs(String adId) {
        // commit writes synchronously on whatever thread runs the combine function that calls
        // this.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("prefs_advertising_id", adId).commit();
    }

    private void subscribeToFbLoginBtnClick() {
        addSubscription(ObservableOps.clicks(fbLoginBtn).observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                // Acts as a toggle: a logged-in user is logged out; otherwise login starts with
                // the "user_birthday" permission, and the click is tracked once a tracker exists.
                if (facebookHelper.isLoggedInWithFacebook()) {
                    fbloginAndOutLbl.setText(getResources().getString(R.string.logout_text));
                    facebookHelper.facebookLogout();
                } else {
                    facebookHelper.facebookLogin(Laylio2LoginScreen.this, Arrays.asList(new String[]{"user_birthday"}));
                    fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
                    if (tracker != null) {
                        tracker.trackLoginScreenButtonClick("login_via_facebook");
                    }
                }
            }
        }));
    }

    private void subscribeToPrivacyPolicyLblClick() {
        // A click yields nothing until a product has arrived. After a click, each new product also
        // re-emits, because combineLatest reacts to either source.
        addSubscription(Observable.combineLatest(privacyPolicyLblClickObservable, loginScreenBackgroundProcessManager.getProductObservable(), new Func2<View, Product, Product>() {
            @Override
            public Product call(View view, Product product) {
                return product;
            }
        })
                .subscribe(new CrashlyticsLoggingSubscriber<Product>() {
                    @Override
                    public void onNext(Product product) {
                        // A product without a privacy policy string opens nothing; otherwise that
                        // string is passed as "selected_item" to the web view.
                        if (product.getPrivacyPolicyString() != null) {
                            Intent intent = new Intent(Laylio2LoginScreen.this, WebViewActivity.class);
                            intent.putExtra("selected_item", product.getPrivacyPolicyString());
                            startActivity(intent);
                        }
                    }
                }));
    }


}
