/*
 * Drives a side menu that lists stations in a grid RecyclerView, shows the product logo and colour
 * and the Facebook login state, and turns taps into station selection, playback or stop commands.
 * The lifecycle order matters: onAttach reads the product id and content authority and builds the
 * SelectedItemHelper, onCreate creates the subjects, onCreateView inflates the views and the
 * adapter, and onResume wires the Rx pipelines. The station list, the player state and mode pushed
 * in through setPlayStateAndMode, and the SelectedItem stream are combined to redraw the adapter.
 * Adapter click streams are joined with the latest product, stations, zones, user profile and
 * player state, then start playback through the service client or the cast helper. Clicks the host
 * should react to are reported on the item-click subject and on the main activity's station-click
 * subject.
 */
package sg.vallavio.laylio2.sidemenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import androidx.loader.app.LoaderManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.adwizz.OblenoParams;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import sg.vallavio.laylio2.AppInfoActivity;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.PlayerMode;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.StationsConsolidatedItems;
import sg.vallavio.laylio2.login.Laylio2LoginScreen;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Side menu listing the stations.
 *
 * This class implements updating the side menu (list of stations), login, facebook components and displaying
 * the associated player state. Listen to itemClickObservable to know if an item is selected.
 */
public class SideMenuFragment extends FragmentWithSubscriptions {

    private RecyclerView recyclerView;
    private SideMenuStationListItemAdapter adapter;
    private ImageButton loginButton;
    private ImageButton logoutButton;
    private FacebookHelper facebookHelper;
    /**
     * Created in onCreate and returned by getItemClickObservable; it emits true each time a list
     * row (not its play button) is tapped. Being a PublishSubject, a listener only sees taps made
     * after it subscribes.
     */
    private PublishSubject<Boolean> itemClickSubject;
    private SelectedItemHelper selectedItemHelper;
    private RadioactiveServiceClient serviceClient;
    /**
     * Holds the last player state and mode pushed by setPlayStateAndMode. As a BehaviorSubject it
     * replays that value to the pipelines subscribed in onResume, so a state set before resume is
     * not lost; until the first push, the combined streams that include it cannot emit.
     */
    private BehaviorSubject<Tuple2<PlayerState,PlayerMode>> playStateAndModeSubject;
    private AbstractTracker tracker;
    private Observable<View> productInfoViewClickObs;

    private ImageView productLogoImage;
    private View productInfoView;

    private TextView userNameLbl;
    private CircleImageView userProfileImage;
    private View userProfileLayout;

    /**
     * Set in onAttach from string resources; used to build the SelectedItemHelper and to pick this
     * product's entry out of the user-profile map.
     */
    private String productId;
    /**
     * Content provider authority, also read in onAttach, passed to both SelectedItemHelper and
     * UserProfileObservable.
     */
    private String authority;

    /**
     * Builds the snapshot that a play or item click is paired with, so a click handler can reach
     * the product tags, station list, zones, user profile and player state in one object.
     */
    private Observable<StationsConsolidatedItems> createInitialStreamPlayerStateObs(Observable<Product> productObservable,
                                                                                    Observable<List<Station>> stationsObservable,
                                                                                    Observable<Map<String,OblenoZones>> oblenoZonesObservable,
                                                                                    Observable<UserProfile> userProfileObservable,
                                                                                    Observable<PlayerState> playerStateObservable) {
        // combineLatest emits nothing until all five sources have emitted at least once, then
        // emits a fresh StationsConsolidatedItems whenever any one of them changes, so clicks made
        // before every source has produced a value have no snapshot to join.
        return Observable.combineLatest(
                productObservable,
                stationsObservable,
                oblenoZonesObservable,
                userProfileObservable,
                playerStateObservable,
                new Func5<Product , List<Station>, Map<String,OblenoZones>,UserProfile, PlayerState, StationsConsolidatedItems>() {
                    @Override
                    public StationsConsolidatedItems call(Product product, List<Station> stationList, Map<String,OblenoZones> oblenoZonesMap, UserProfile userProfile, PlayerState playerState) {
                        return new StationsConsolidatedItems(product, stationList, oblenoZonesMap,userProfile,playerState);
                    }
                }).filter(new NonNullFilter());
    }

    /**
     * Must run before anything touches these fields; onCreateView calls it right after inflating,
     * and onResume relies on the views being set.
     */
    private void initViews(View v) {
        productLogoImage = v.findViewById(R.id.product_logo_img);
        userNameLbl = v.findViewById(R.id.user_name_lbl);
        userProfileImage = v.findViewById(R.id.profile_image);
        userProfileLayout = v.findViewById(R.id.user_profile_layout);
        loginButton = v.findViewById(R.id.sidemenu_login_btn);
        logoutButton = v.findViewById(R.id.sidemenu_logout_btn);
        productInfoView = v.findViewById(R.id.product_info_container);
    }

    /**
     * Confirmation for the logout button: only the positive button calls facebookLogout; the UI
     * reset happens later in the subscriber to getFacebookLogoutSuccessObservable, not here.
     */
    private void showLogoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.logout_alert_message))
                .setPositiveButton(R.string.logout_alert_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        facebookHelper.facebookLogout();
                    }
                })
                .setNegativeButton(R.string.logout_alert_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Maps stations one to one and in order into adapter rows, marking the row whose id equals
     * selectedStationId as selected; if no id matches, or selectedStationId is null, no row is
     * selected.
     */
    private List<SideMenuStationListItem> stationsToSideMenuStationListItem(List<Station> stationList, String selectedStationId) {
        List<SideMenuStationListItem> sideMenuList = new ArrayList<>();
        for(Station station : stationList) {
            // A station without a matching logo yields a null image, which becomes a null imageUrl
            // in the row rather than an exception.
            Image image = new ImageFinder(station.getLogos()).findImage(100,100);
            Colour bgCol = station.getColours().getPrimary();
            // Alpha 102 out of 255 gives a background of about 40 percent opacity; for example a
            // primary colour of (200, 0, 0) becomes argb(102, 200, 0, 0).
            int bgColInt = Color.argb(102,bgCol.getR(),bgCol.getG(),bgCol.getB());
            String imageUrl = image == null ? null: image.getUrlString();
            SideMenuStationListItem sideMenuListItem = new SideMenuStationListItem(
                station.getId(),
                station.getName(),
                station.getDescription(),
                imageUrl,
                bgColInt
            );

            if (station.getId().equals(selectedStationId)) {
                sideMenuListItem.setSelected(true);
            }

            sideMenuList.add(sideMenuListItem);
        }
        return sideMenuList;
    }

    /**
     * Exposes the subject as a plain Observable so callers can listen but not emit; it is null if
     * called before onCreate.
     */
    public Observable<Boolean> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The service client is fetched here so it exists before onResume wires the play, stop and
        // player-state streams.
        serviceClient = RadioactiveServiceClient.getInstance();
        authority = getResources().getString(R.string.contentprovider_authority);
        productId = getResources().getString(R.string.product_id);
        // Needs the product id and authority read just above, so these three lines keep this
        // order.
        selectedItemHelper = new SelectedItemHelper(context, productId, authority);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subjects are created in onCreate, before onCreateView and onResume, so the host can
        // call setPlayStateAndMode or getItemClickObservable once the fragment is created.
        itemClickSubject = PublishSubject.create();
        playStateAndModeSubject = BehaviorSubject.create();
        tracker = new TrackerFactory().getTracker(getContext());
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against the container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.side_menu_layout, null);
        initViews(v);
        // The click stream is built here while the view exists but is only subscribed in onResume.
        productInfoViewClickObs = ObservableOps.clicks(productInfoView);

        // The helper is given the profile image and name label so it can update them itself when
        // the Facebook status changes.
        facebookHelper = new FacebookHelper(getActivity(), userProfileImage, userNameLbl, R.drawable.generic_img_profileimg);

        adapter = new SideMenuStationListItemAdapter(
                getActivity(),
                R.layout.side_menu_station_list_item_view,
                R.id.station_logo_img,
                R.id.station_playing_img,
                R.id.station_name_lbl,
                R.id.station_description_lbl
        );


        recyclerView = v.findViewById(R.id.station_list);
        // Vertical divider decoration with the custom value 30 passed to
        // CustomDividerItemDecoration.
        CustomDividerItemDecoration dividerItemDecoration = new CustomDividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL, 30);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Column count comes from an integer resource, so it can differ per screen configuration.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.content_columns));

        recyclerView.setLayoutManager(glm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // These casts require the host activity to be a BasePlayerActivity; the stations
        // observable is reused by several pipelines below.
        Observable<Product> productObservable =  ((BasePlayerActivity)getActivity()).getProductObservable();
        Observable<List<Station>> stationsObservable = ((BasePlayerActivity)getActivity()).getStationsObservable();
        Observable<Map<String,OblenoZones>> oblenoZonesObservable = ((BasePlayerActivity)getActivity()).getOblenoZonesObservable();


        // The loader yields a map of profiles keyed by product id; only this product's profile is
        // kept. A missing key maps to null and is dropped by the filter, and distinct drops any
        // profile equal to one already emitted.
        Observable<UserProfile> userProfileObservable = new UserProfileObservable(authority).create(getContext(), LoaderManager.getInstance(this))
            .map(new Func1<Map<String, UserProfile>, UserProfile>() {
                 @Override
                 public UserProfile call(Map<String, UserProfile> userProfiles) {
                     return userProfiles.get(productId);
                 }
             }).observeOn(AndroidSchedulers.mainThread())
               .distinct().filter(new NonNullFilter());


        // With Facebook disabled by the use_facebook resource the profile area is hidden, yet the
        // login state below is still refreshed.
        if (!getResources().getBoolean(R.bool.use_facebook)) {
            userProfileLayout.setVisibility(View.GONE);
        }

        // update the facebook image and status when you log in and out of facebook while this fragment is shown
        facebookHelper.startTrackingFacebookStatus();

        // refreshing the login status at initialization
        if (facebookHelper.isLoggedInWithFacebook()) {
            // Logged-in state shows only the logout button; the guest branch shows only the login
            // button, so exactly one of the two is visible after this block.
            facebookHelper.changeProfileImageAndLabel(R.drawable.generic_img_profileimg);
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            userNameLbl.setText(getString(R.string.guest));
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }

        // Redraws the list whenever the stations, the player state and mode, or the selected item
        // change; it cannot emit before setPlayStateAndMode has been called at least once, because
        // the BehaviorSubject starts empty.
        Observable<SideMenuPlayingStateAndMode> drawerPlayingStateObservable = Observable.combineLatest(
                stationsObservable,
                playStateAndModeSubject,
                selectedItemHelper.getSelectedItemObservable().observeOn(AndroidSchedulers.mainThread()),
                new Func3< List<Station>, Tuple2<PlayerState,PlayerMode>,SelectedItem, SideMenuPlayingStateAndMode>() {
                    @Override
                    public SideMenuPlayingStateAndMode call(List<Station> stationList, Tuple2<PlayerState,PlayerMode> tuple, SelectedItem selectedItem) {
                        PlayerState  state = tuple.getA();
                        PlayerMode   mode = tuple.getB();


                        return new SideMenuPlayingStateAndMode(stationList, state, mode,selectedItem);
                    }
                });

        addSubscription(drawerPlayingStateObservable.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<SideMenuPlayingStateAndMode>() {
            @Override
            public void onNext(SideMenuPlayingStateAndMode sideMenuPlayingStateAndMode) {

                List<Station> stationList = sideMenuPlayingStateAndMode.getStations();
                PlayerState playState = sideMenuPlayingStateAndMode.getState();
                PlayerMode playMode = sideMenuPlayingStateAndMode.getMode();
                SelectedItem selectedItem = sideMenuPlayingStateAndMode.getSelectedItem();

                // The adapter gets rows whose selection mark follows the selected station, while
                // the playing station id is passed separately, so a row can be selected without
                // playing and the other way round.
                adapter.setup(stationsToSideMenuStationListItem(stationList, selectedItem.getSelectedStationId()), playState, playMode, selectedItem.getPlayingStationId());
            }
        }));



        // Styles the header from each emitted product; a null product leaves the current logo and
        // colour unchanged.
        addSubscription(productObservable
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Product>() {
                    @Override
                    public void onNext(Product product) {
                        if (product != null) {

                            // Requests a 1 by 1 size from ImageFinder; when no image is returned
                            // the previous logo stays in place.
                            Image image = new ImageFinder(product.getLogos()).findImage(1, 1);
                            if (image != null) {
                                Picasso.get()
                                        .load(image.getUrlString()).into(productLogoImage);
                            }

                            Colour primaryColour = product.getColours().getPrimary();
                            // Unlike the list rows, the header colour is fully opaque because
                            // Color.rgb sets alpha to 255.
                            productInfoView.setBackgroundColor(Color.rgb(primaryColour.getR(), primaryColour.getG(), primaryColour.getB()));
                        }
                    }
                }));


        // A row tap only selects the station and notifies listeners here; the same adapter stream
        // also feeds streamItemClickObservable below, which may additionally start playback.
        addSubscription(adapter.getItemClickObservable()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<SideMenuStationListItem>() {
            @Override
            public void onNext(SideMenuStationListItem sideMenuStationListItem) {
                String selectedStationId = sideMenuStationListItem.getId();


                selectedItemHelper.setSelectedStationId(selectedStationId);
                itemClickSubject.onNext(true);

                tracker.trackStationSelected(sideMenuStationListItem.getId(),sideMenuStationListItem.getStationName());
            }
        }));



        // changing ripple color of the list
        addSubscription(CommonObservableOps
                .getSelectedStationObservable(stationsObservable, selectedItemHelper.getSelectedItemObservable())
                .subscribe(new CrashlyticsLoggingSubscriber<Station>() {
                @Override
            public void onNext(Station selectedStation) {
                Colour colour = selectedStation.getColours().getPrimary();

                int color = Color.rgb(colour.getR(), colour.getG(), colour.getB());
                adapter.setRippleColor(color);
            }
        }));


        // Location for the ad parameters is read once per resume, so later changes to these
        // preferences are only picked up on the next onResume.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());


        // A missing key falls back to the text of Double.NaN, which Double.valueOf parses back to
        // NaN, so absent coordinates reach OblenoParams as NaN; stored values must be number
        // strings or parsing throws.
        final Double lat = Double.valueOf(settings.getString("shared_latitude",String.valueOf(Double.NaN)));
        final Double lon = Double.valueOf(settings.getString("shared_longitude",String.valueOf(Double.NaN)));

        // For example, an app name of "Radio" gives the user agent "Radio_android".
        final String userAgent = getString(R.string.app_name) + "_" + "android";


        // Taps on a row's play image start a stream directly, unlike row taps, which go through
        // the side_menu_item_click_change_stream_and_content switch.
        Observable<SideMenuStationListItem> sideMenuPlayClickObservable = adapter.getPlayingImgClickObservable();
        // play clicks combined with the latest product, stations, obleno zones, user profile and player state
        Observable<Tuple2<SideMenuStationListItem,StationsConsolidatedItems>> streamPlayClickObservable =
                ObservableOps.mergeWithLatest(
                        sideMenuPlayClickObservable,
                        createInitialStreamPlayerStateObs(
                                productObservable,
                                stationsObservable,
                                oblenoZonesObservable,
                                userProfileObservable,
                                serviceClient.getPlayerStateObservable())
                );

        // A second, independent combineLatest chain is built for row taps, so each click stream
        // subscribes to the product, station, zone, profile and player-state sources separately;
        // in the result, A is the tapped row and B the snapshot.
        Observable<Tuple2<SideMenuStationListItem,StationsConsolidatedItems>> streamItemClickObservable =
                ObservableOps.mergeWithLatest(
                        adapter.getItemClickObservable(),
                        createInitialStreamPlayerStateObs(
                                productObservable,
                                stationsObservable,
                                oblenoZonesObservable,
                                userProfileObservable,
                                serviceClient.getPlayerStateObservable())
                );



        // If play button is clicked, get the player mode (this can be Chromecast or the android service).
        // If it is streaming or play_queue, play through the service.
        // If it is cast (podcast or stream), play through the cast helper.
        Observable<Tuple2<Tuple2<SideMenuStationListItem,StationsConsolidatedItems>,Tuple2<PlayerState,PlayerMode>>> streamPlayerStateObservable =
                ObservableOps.mergeWithLatest(
                        streamPlayClickObservable,
                        playStateAndModeSubject);

        // If item is selected, play only if you are in play queue or streaming, or through the cast helper when casting
        Observable<Tuple2<Tuple2<SideMenuStationListItem,StationsConsolidatedItems>,Tuple2<PlayerState,PlayerMode>>> streamItemStateObservable =
                ObservableOps.mergeWithLatest(
                        streamItemClickObservable,
                        playStateAndModeSubject);




        // Requires the host to be a Laylio2MainActivity; the station id is pushed to this subject
        // only when a row tap also changes the stream.
        final PublishSubject<String> sideMenuStationItemClickSubject = ((Laylio2MainActivity)getActivity())
                .getSideMenuStationItemClickSubject();


        // Handles row taps. With side_menu_item_click_change_stream_and_content on, the station
        // becomes both playing and selected and playback starts in the current mode; otherwise the
        // tap only selects it.
        addSubscription(streamItemStateObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<SideMenuStationListItem, StationsConsolidatedItems>, Tuple2<PlayerState, PlayerMode>>>() {
            @Override
            public void onNext(Tuple2<Tuple2<SideMenuStationListItem, StationsConsolidatedItems>, Tuple2<PlayerState, PlayerMode>> streamPlayingStateAndMode) {

                SideMenuStationListItem sideMenuStationListItem = streamPlayingStateAndMode.getA().getA();
                StationsConsolidatedItems consolidatedItems = streamPlayingStateAndMode.getA().getB();



                UserProfile userProfile = consolidatedItems.getUserProfile();

                Product product = consolidatedItems.getProduct();


                // Only the mode half of the joined player tuple is used; the player state in it is
                // ignored here.
                PlayerMode playMode = streamPlayingStateAndMode.getB().getB();

                String stationId = sideMenuStationListItem.getId();

                if (getResources().getBoolean(R.bool.side_menu_item_click_change_stream_and_content)) {
                    selectedItemHelper.setPlayingAndSelectedStationId(stationId);

                    List<Station> stationList = consolidatedItems.getStationList();
                    // Scans the snapshot's station list for the tapped id; if the station is
                    // missing from the list, nothing is tracked or played, but the id is still
                    // sent to the activity below.
                    for (Station station : stationList) {

                        if (station.getId().equals(stationId)) {
                            tracker.trackPlayerButtonClick(station.getId(),station.getName(),"side_menu_player_play");
                            tracker.trackSideMenuPlayButtonClick(station.getId(),station.getName());

                            // The user id, gender and birth date come from the profile joined into
                            // the snapshot; because the profile stream drops nulls, a snapshot
                            // only exists once this product's profile has loaded.
                            OblenoParams oblenoParams = new OblenoParams(
                                    userProfile.getId(),
                                    station.getId(),
                                    userProfile.getGender(),
                                    userProfile.getDob(),
                                    product.getTags(),
                                    station.getLanguages(),
                                    true,
                                    userAgent,
                                    lat,
                                    lon,
                                    null,
                                    ""
                            );


                            // Cast modes hand the station to the Chromecast helper without ad
                            // configuration; PLAY_QUEUE and STREAM go to the service with the
                            // station's zones and params; any other mode starts nothing.
                            if (playMode == PlayerMode.CAST_PODCAST || playMode == PlayerMode.CAST_STREAM) {
                                ((BasePlayerActivity) getActivity()).getChromeCastHelper().play(station);
                            } else if (playMode == PlayerMode.PLAY_QUEUE || playMode == PlayerMode.STREAM){
                                // Zones are looked up by station id; a station with no entry
                                // passes a null zone into OblenoConfiguration.
                                serviceClient.play(station, new OblenoConfiguration(consolidatedItems.getOblenoZonesByStationId().get(stationId), oblenoParams));
                            }
                        }

                    }


                    sideMenuStationItemClickSubject.onNext(stationId);
                } else {
                    selectedItemHelper.setSelectedStationId(stationId);
                }
                tracker.trackStationSelected(sideMenuStationListItem.getId(), sideMenuStationListItem.getStationName());
            }
        }));

        // Handles taps on a row's play image: the station is always played in the current mode,
        // and the side_menu_stream_click_change_content resource decides whether the visible
        // content follows it.
        addSubscription(streamPlayerStateObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<SideMenuStationListItem, StationsConsolidatedItems>, Tuple2<PlayerState, PlayerMode>>>() {
            @Override
            public void onNext(Tuple2<Tuple2<SideMenuStationListItem, StationsConsolidatedItems>, Tuple2<PlayerState, PlayerMode>> streamPlayingStateAndMode) {

                SideMenuStationListItem sideMenuStationListItem = streamPlayingStateAndMode.getA().getA();
                StationsConsolidatedItems consolidatedItems = streamPlayingStateAndMode.getA().getB();

                UserProfile userProfile = consolidatedItems.getUserProfile();

                Product product = consolidatedItems.getProduct();


                PlayerMode playMode = streamPlayingStateAndMode.getB().getB();

                if (getResources().getBoolean(R.bool.side_menu_stream_click_change_content)) {
                    // Content follows the stream: the station becomes both playing and selected.
                    selectedItemHelper.setPlayingAndSelectedStationId(sideMenuStationListItem.getId());
                } else {
                    // Content stays on the current selection: only the playing station moves. The
                    // id is first cleared to an empty string, the playback type is set to STATION,
                    // and only then the new id is written, so these three calls keep this order.
                    selectedItemHelper.setPlayingStationId("");
                    selectedItemHelper.setPlaybackType(PlaybackType.STATION);
                    selectedItemHelper.setPlayingStationId(sideMenuStationListItem.getId());
                }



                List<Station> stationList = consolidatedItems.getStationList();
                // Same lookup and mode dispatch as the row-tap handler, except no id is sent to
                // the activity's station-click subject.
                for (Station station : stationList ) {

                    if (station.getId().equals(sideMenuStationListItem.getId())) {
                        tracker.trackPlayerButtonClick(station.getId(),station.getName(),"side_menu_player_play");
                        tracker.trackSideMenuPlayButtonClick(station.getId(),station.getName());

                        OblenoParams oblenoParams = new OblenoParams(
                                userProfile.getId(),
                                station.getId(),
                                userProfile.getGender(),
                                userProfile.getDob(),
                                product.getTags(),
                                station.getLanguages(),
                                true,
                                userAgent,
                                lat,
                                lon,
                                null,
                                ""
                        );


                        if (playMode == PlayerMode.CAST_PODCAST || playMode == PlayerMode.CAST_STREAM) {
                            ((BasePlayerActivity) getActivity()).getChromeCastHelper().play(station);
                        } else if (playMode == PlayerMode.PLAY_QUEUE || playMode == PlayerMode.STREAM){
                            serviceClient.play(station, new OblenoConfiguration(consolidatedItems.getOblenoZonesByStationId().get(station.getId()), oblenoParams));
                        }
                    }

                }

                tracker.trackStationSelected(sideMenuStationListItem.getId(),sideMenuStationListItem.getStationName());
            }
        }));






        // Any row's stop image stops the service client whichever row was tapped and whatever the
        // player mode.
        addSubscription(adapter.getStopImgClickObservable().subscribe(new CrashlyticsLoggingSubscriber<SideMenuStationListItem>() {
            @Override
            public void onNext(SideMenuStationListItem sideMenuStationListItem) {
                serviceClient.stop();
            }
        }));

        // Opens the login screen with the "manual_login" action, which tells that screen how it
        // was reached.
        addSubscription(
                ObservableOps.clicks(loginButton).subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View v) {
                        tracker.trackLoginScreenButtonClick("Login with Facebook");
                        Intent intent = new Intent(getActivity(), Laylio2LoginScreen.class);
                        intent.setAction("manual_login");
                        startActivity(intent);
                    }
                })
        );

        // Logout goes through a confirmation dialog rather than logging out at once.
        addSubscription(
                ObservableOps.clicks(logoutButton).subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View v) {
                        showLogoutAlert();
                    }
                }));


        // Resets the header to the guest state only when the helper reports a successful logout; a
        // false value leaves the UI as it is.
        addSubscription(
                facebookHelper.getFacebookLogoutSuccessObservable()
                        .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean isFacebookLoggedOut) {
                                if (isFacebookLoggedOut) {
                                    userProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.generic_img_profileimg));
                                    userNameLbl.setText(getString(R.string.guest));
                                    loginButton.setVisibility(View.VISIBLE);
                                    logoutButton.setVisibility(View.GONE);
                                    Toast.makeText(getContext(),getString(R.string.facebook_logout_success_toast),Toast.LENGTH_LONG).show();
                                }
                            }
                        }));

        // The click stream was built in onCreateView; tapping the product header opens the app
        // info screen.
        addSubscription(productInfoViewClickObs.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                Intent intent = new Intent(getContext(), AppInfoActivity.class);
                startActivity(intent);
            }
        }));


    }



    /**
     * Entry point for the host to push player changes; it must be called after onCreate, when the
     * subject exists. Each call redraws the list and becomes the mode used by the next play or row
     * tap.
     */
    public void setPlayStateAndMode(PlayerState state, PlayerMode mode) {
        playStateAndModeSubject.onNext(new Tuple2<>(state, mode));
    }



    /**
     * Value holder for one emission of the combined drawer stream: the station list, player state,
     * player mode and selected item, read back in the list-redraw subscriber.
     */
    private class SideMenuPlayingStateAndMode{
        private List<Station> stations;
        private PlayerState state;
        private PlayerMode mode;
        private SelectedItem selectedItem;

        public SideMenuPlayingStateAndMode(List<Station> stations, PlayerState state, PlayerMode mode, SelectedItem selectedItem) {
            this.stations = stations;
            this.state = state;
            this.mode = mode;
            this.selectedItem = selectedItem;
        }

        public PlayerMode getMode() {
            return mode;
        }

        public SelectedItem getSelectedItem() {
            return selectedItem;
        }

        public PlayerState getState() {
            return state;
        }

        public List<Station> getStations() {
            return stations;
        }
    }
}
