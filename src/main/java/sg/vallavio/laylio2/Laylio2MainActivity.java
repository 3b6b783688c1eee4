package sg.vallavio.laylio2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.sidemenu.SideMenuFragment;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * The main screen: the selected station's content sections, the search filter that narrows them,
 * the companion banner and the mini player, with the side menu in a drawer.
 */
public class Laylio2MainActivity extends BasePlayerActivity {
    private final BehaviorSubject<String> searchFilterSubject = BehaviorSubject.create("");
    private final BehaviorSubject<Integer> bannerAdLoadedSubject = BehaviorSubject.create(0);
    private final PublishSubject<String> sideMenuStationItemClickSubject = PublishSubject.create();

    private DrawerLayout drawerLayout;
    private SideMenuFragment sideMenuFragment;
    private View miniPlayer;
    private TextView miniPlayerStationLbl;
    private TextView miniPlayerStateLbl;
    private Button miniPlayerBtn;
    private Observable<View> miniPlayerBtnClickObs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laylio2_main);
        drawerLayout = findViewById(R.id.main_drawer_layout);
        miniPlayer = findViewById(R.id.main_mini_player);
        miniPlayerStationLbl = findViewById(R.id.main_mini_player_station_lbl);
        miniPlayerStateLbl = findViewById(R.id.main_mini_player_state_lbl);
        miniPlayerBtn = findViewById(R.id.main_mini_player_btn);
        miniPlayerBtnClickObs = ObservableOps.clicks(miniPlayerBtn);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_side_menu_container, new SideMenuFragment())
                    .commitNow();
        }
        sideMenuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_side_menu_container);

        ((EditText) findViewById(R.id.main_search_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchFilterSubject.onNext(s.toString());
            }
        });

        miniPlayer.setVisibility(getIntent().getBooleanExtra("display_mini_player", false) ? View.VISIBLE : View.GONE);
        if (!getIntent().getBooleanExtra("device_has_network", true)) {
            Toast.makeText(this, R.string.main_no_network, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioactiveServiceClient serviceClient = RadioactiveServiceClient.getInstance();

        // The side menu shows the player's state in the mode of the selected playback type.
        addSubscriptions(Observable.combineLatest(serviceClient.getPlayerStateObservable(),
                getSelectedItemHelper().getSelectedItemObservable(),
                (state, selectedItem) -> new Tuple2<>(state,
                        selectedItem.getPlaybackType() == PlaybackType.PODCAST ? PlayerMode.PLAY_QUEUE : PlayerMode.STREAM))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, PlayerMode>>() {
                    @Override
                    public void onNext(Tuple2<PlayerState, PlayerMode> stateAndMode) {
                        sideMenuFragment.setPlayStateAndMode(stateAndMode.getA(), stateAndMode.getB());
                    }
                }));

        // A station played from the side menu closes the drawer onto its content.
        addSubscriptions(sideMenuStationItemClickSubject.subscribe(new CrashlyticsLoggingSubscriber<String>() {
            @Override
            public void onNext(String stationId) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }));

        // The mini player shows the playing station and the player's state, and stops it.
        addSubscriptions(Observable.combineLatest(getStationsObservable(),
                getSelectedItemHelper().getSelectedItemObservable(), serviceClient.getPlayerStateObservable(),
                (stations, selectedItem, state) -> {
                    String name = "";
                    for (Station station : stations) {
                        if (station.getId().equals(selectedItem.getPlayingStationId())) {
                            name = station.getName();
                        }
                    }
                    return new Tuple2<>(name, state);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, PlayerState>>() {
                    @Override
                    public void onNext(Tuple2<String, PlayerState> nameAndState) {
                        miniPlayerStationLbl.setText(nameAndState.getA());
                        miniPlayerStateLbl.setText(nameAndState.getB().name());
                        boolean active = nameAndState.getB() == PlayerState.PLAYING
                                || nameAndState.getB() == PlayerState.BUFFERING
                                || nameAndState.getB() == PlayerState.RECONNECTING;
                        miniPlayerBtn.setText(active ? R.string.main_stop : R.string.main_play);
                    }
                }));

        // Stop stops the stream; Play opens the side menu, where a station is played.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(miniPlayerBtnClickObs, serviceClient.getPlayerStateObservable())
                .subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
                    @Override
                    public void onNext(PlayerState state) {
                        if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING || state == PlayerState.RECONNECTING) {
                            serviceClient.stop();
                        } else {
                            drawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                }));
    }

    /** The search text, from "" on. */
    public Observable<String> getSearchFilterObs() {
        return searchFilterSubject;
    }

    /** 1 while the companion banner shows an ad, else 0. */
    public Observable<Integer> getBannerAdLoadedObs() {
        return bannerAdLoadedSubject;
    }

    public PublishSubject<String> getSideMenuStationItemClickSubject() {
        return sideMenuStationItemClickSubject;
    }
}
