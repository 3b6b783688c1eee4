/*
 * Builds the main screen from reactive streams. onCreate finds the views once, connects the banner
 * and search-box callbacks to two behavior subjects, and adds the side menu fragment. onResume
 * subscribes to the player, selection, station and content streams and pushes their results into
 * the side menu, the mini player and the section tabs. sectionsOf computes the section list,
 * showSections turns it into tab buttons, and a tab tap or a new list calls showSection to swap
 * the content fragment. currentSection is shared by those two methods, so a rebuilt tab row keeps
 * the user on their section if it still exists.
 */
package sg.vallavio.laylio2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.ops.LaylioCommonObservableOps;
import sg.vallavio.laylio2.contentFragments.SetAlarmFragment;
import sg.vallavio.laylio2.contentFragments.VideosMultiplexerFragment;
import sg.vallavio.laylio2.contentFragments.feeds.FeedsMultiplexerFragment;
import sg.vallavio.laylio2.contentFragments.home.HomeFragment;
import sg.vallavio.laylio2.contentFragments.partnercontacts.PartnerContactsMultiplexerFragment;
import sg.vallavio.laylio2.contentFragments.photos.PhotoAlbumMultiplexerFragment;
import sg.vallavio.laylio2.sidemenu.SideMenuFragment;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * The main screen: the selected station's content sections, the search filter that narrows them,
 * the companion banner and the mini player, with the side menu in a drawer.
 */
public class Laylio2MainActivity extends BasePlayerActivity {
    /**
     * A BehaviorSubject seeded with "" hands every new subscriber the latest text at once. Before
     * any typing that is the empty filter, which keeps every item.
     */
    private final BehaviorSubject<String> searchFilterSubject = BehaviorSubject.create("");
    /**
     * Seeded with 0, so subscribers assume no ad until the banner reports one. A failure or
     * out-of-context callback sets it back to 0.
     */
    private final BehaviorSubject<Integer> bannerAdLoadedSubject = BehaviorSubject.create(0);
    /**
     * A PublishSubject replays nothing: station ids emitted before onResume subscribes are not
     * seen by the drawer-closing subscriber.
     */
    private final PublishSubject<String> sideMenuStationItemClickSubject = PublishSubject.create();

    private DrawerLayout drawerLayout;
    private SideMenuFragment sideMenuFragment;
    private View miniPlayer;
    private TextView miniPlayerStationLbl;
    private TextView miniPlayerStateLbl;
    private Button miniPlayerBtn;
    /**
     * Created once in onCreate and reused by each onResume subscription, so the button keeps a
     * single click source.
     */
    private Observable<View> miniPlayerBtnClickObs;
    private LinearLayout sectionTabs;
    /**
     * Holds the list last passed to showSections, replaced whole on each call.
     */
    private List<String> shownSections = new ArrayList<>();
    /**
     * Null until the first showSection call. showSections keeps it when the new list still
     * contains it, so the user stays on the same section.
     */
    private String currentSection;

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
        sectionTabs = findViewById(R.id.main_section_tabs);
        // The companion banner tells whether it shows an ad: the sections make room for it.
        ((OblenoCompanionView) findViewById(R.id.main_companion_banner)).setCompanionListener(new OblenoCompanionListener() {
            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView view) {
                bannerAdLoadedSubject.onNext(1);
            }

            @Override
            public void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String error, String failingUrl) {
                bannerAdLoadedSubject.onNext(0);
            }

            @Override
            public void onCompanionViewOutOfContext(OblenoCompanionView view) {
                bannerAdLoadedSubject.onNext(0);
            }
        });

        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // old one, and adding again would put a second menu in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_side_menu_container, new SideMenuFragment())
                    .commitNow();
        }
        // commitNow above runs synchronously, so this lookup finds the fragment that was just
        // added or the restored one.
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
                // Each edit pushes the whole current text, not the change, so subscribers always
                // see the full filter string.
                searchFilterSubject.onNext(s.toString());
            }
        });

        // The mini player is hidden unless the launching intent asks for it. The network flag
        // defaults to true, so the toast shows only when the sender passes false.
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
                        // combineLatest emits only after both the player state and the selected
                        // item have emitted once. After that, a change in either one re-sends the
                        // pair.
                        sideMenuFragment.setPlayStateAndMode(stateAndMode.getA(), stateAndMode.getB());
                    }
                }));

        // A station played from the side menu closes the drawer onto its content.
        addSubscriptions(sideMenuStationItemClickSubject.subscribe(new CrashlyticsLoggingSubscriber<String>() {
            @Override
            public void onNext(String stationId) {
                // Closes without animation so the content shows at once.
                drawerLayout.closeDrawer(GravityCompat.START, false);
            }
        }));

        // The mini player shows the playing station and the player's state, and stops it.
        addSubscriptions(Observable.combineLatest(getStationsObservable(),
                getSelectedItemHelper().getSelectedItemObservable(), serviceClient.getPlayerStateObservable(),
                (stations, selectedItem, state) -> {
                    // The name stays "" when no station's id equals the playing station id, e.g.
                    // when nothing plays. If several stations share that id, the last one in the
                    // list wins.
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
                        // PLAYING, BUFFERING and RECONNECTING count as active; the same three
                        // states decide stop versus open drawer at the click handler further down,
                        // so keep the two checks in step.
                        boolean active = nameAndState.getB() == PlayerState.PLAYING
                                || nameAndState.getB() == PlayerState.BUFFERING
                                || nameAndState.getB() == PlayerState.RECONNECTING;
                        miniPlayerBtn.setText(active ? R.string.main_stop : R.string.main_play);
                    }
                }));

        // The sections of the selected station: the content types that the product enables and
        // that the station or the product has items of, and the sections that every station has.
        String authority = getString(R.string.contentprovider_authority);
        // The content loaders are tied to this activity's LoaderManager.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // A single empty map, emitted once, fills each argument slot that no loader feeds here.
        Observable<Map<String, List<String>>> none = Observable.just(Collections.<String, List<String>>emptyMap());
        // sectionsOf reads the result as parent id (product or station) to the set of content type
        // names that parent has items of, e.g. "feeds".
        Observable<Map<String, Set<String>>> contentByParent = LaylioCommonObservableOps.createEnabledContentObs(
                ids(new FeedsObservable(authority).create(this, loaderManager), Feed::getId),
                ids(new PhotoAlbumsObservable(authority).create(this, loaderManager), PhotoAlbum::getId),
                none,
                Observable.just(Collections.<String, List<PlayoutHistoryItem>>emptyMap()),
                none,
                ids(new VideoPlaylistsObservable(authority).create(this, loaderManager), VideoPlaylist::getId),
                ids(new PlaylistsObservable(authority).create(this, loaderManager), Playlist::getId),
                none);
        // distinctUntilChanged compares the lists with equals, element by element in order. The
        // tab row is therefore rebuilt only when the sections really change, not on every
        // selection or player update.
        addSubscriptions(Observable.combineLatest(getProductObservable(), contentByParent,
                getSelectedItemHelper().getSelectedItemObservable(), this::sectionsOf)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> sections) {
                        showSections(sections);
                    }
                }));

        // Stop stops the stream; Play opens the side menu, where a station is played.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(miniPlayerBtnClickObs, serviceClient.getPlayerStateObservable())
                .subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
                    @Override
                    public void onNext(PlayerState state) {
                        // The state handled here is the one delivered with the click, so an active
                        // stream is stopped. Otherwise the drawer opens, because the mini player
                        // has no station of its own to start.
                        if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING || state == PlayerState.RECONNECTING) {
                            serviceClient.stop();
                        } else {
                            drawerLayout.openDrawer(GravityCompat.START, false);
                        }
                    }
                }));
    }

    /**
     * Turns parent id to items into parent id to item ids, keeping each list's order. Example:
     * {"s1": [feedA, feedB]} becomes {"s1": ["A", "B"]} with Feed::getId. A new HashMap is built
     * on each emission.
     */
    private static <T> Observable<Map<String, List<String>>> ids(Observable<Map<String, List<T>>> items, Func1<T, String> id) {
        return items.map(itemsByParent -> {
            Map<String, List<String>> ids = new HashMap<>();
            for (Map.Entry<String, List<T>> entry : itemsByParent.entrySet()) {
                List<String> itemIds = new ArrayList<>();
                for (T item : entry.getValue()) {
                    itemIds.add(id.call(item));
                }
                ids.put(entry.getKey(), itemIds);
            }
            return ids;
        });
    }

    /**
     * Merges the content of the product and of the selected station, then lists sections in a
     * fixed order. Example: the product enables feeds and videoplaylists but not partnercontacts,
     * and only the station has feeds. The result is [home, feeds, contactus, setalarm].
     */
    private List<String> sectionsOf(Product product, Map<String, Set<String>> contentByParent, SelectedItem selectedItem) {
        Set<String> content = new HashSet<>();
        for (String parentId : new String[]{product.getId(), selectedItem.getSelectedStationId()}) {
            // A null station id or a parent without loaded content adds nothing, which also keeps
            // get from returning null.
            if (parentId != null && contentByParent.containsKey(parentId)) {
                content.addAll(contentByParent.get(parentId));
            }
        }
        List<String> sections = new ArrayList<>();
        sections.add("home");
        // This array fixes the tab order. A type needs both the product enabling it and some item
        // under the product or the station.
        for (String type : new String[]{"feeds", "photoalbums", "videoplaylists", "audioplaylists"}) {
            if (product.isContentEnabled(type) && content.contains(type)) {
                sections.add(type);
            }
        }
        // Partner contacts depend only on the product setting, not on loaded content.
        if (product.isContentEnabled("partnercontacts")) {
            sections.add("partnercontacts");
        }
        sections.add("contactus");
        sections.add("setalarm");
        // The list always has home first and contactus and setalarm last, so it is never empty.
        return sections;
    }

    private void showSections(List<String> sections) {
        shownSections = sections;
        // Old tabs are dropped and rebuilt from scratch, each with a freshly generated view id.
        sectionTabs.removeAllViews();
        for (String section : sections) {
            Button tab = new Button(this);
            tab.setId(View.generateViewId());
            // Each section needs a string resource named "section_" plus its name, e.g.
            // section_feeds, looked up by name at run time.
            tab.setText(getResources().getIdentifier("section_" + section, "string", getPackageName()));
            tab.setOnClickListener(view -> showSection(section));
            sectionTabs.addView(tab);
        }
        // sections.get(0) is home whenever the current section is gone from the new list, or is
        // still null on the first call.
        showSection(sections.contains(currentSection) ? currentSection : sections.get(0));
    }

    private void showSection(String section) {
        // Re-selecting the shown section does nothing. An empty container, e.g. on the first call,
        // still gets a fragment even when the name matches.
        if (section.equals(currentSection) && getSupportFragmentManager().findFragmentById(R.id.main_content_container) != null) {
            return;
        }
        currentSection = section;
        Fragment fragment;
        switch (section) {
            case "feeds":
                fragment = new FeedsMultiplexerFragment();
                break;
            case "photoalbums":
                fragment = new PhotoAlbumMultiplexerFragment();
                break;
            case "videoplaylists":
                fragment = new VideosMultiplexerFragment();
                break;
            // Audio playlists reuse HomeFragment, limited by the "home_content_types" argument to
            // that one type.
            case "audioplaylists":
                fragment = new HomeFragment();
                Bundle arguments = new Bundle();
                arguments.putStringArray("home_content_types", new String[]{"audioplaylists"});
                fragment.setArguments(arguments);
                break;
            case "partnercontacts":
                fragment = new PartnerContactsMultiplexerFragment();
                break;
            case "contactus":
                fragment = new ContactUsFragment();
                break;
            case "setalarm":
                fragment = new SetAlarmFragment();
                break;
            // Covers "home" and any name not listed above.
            default:
                fragment = new HomeFragment();
        }
        // commitNow attaches the fragment synchronously, before its visibility hint is set on the
        // next line.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_container, fragment).commitNow();
        fragment.setUserVisibleHint(true);
    }

    /** The search text, from "" on. */
    public Observable<String> getSearchFilterObs() {
        return searchFilterSubject;
    }

    /** 1 while the companion banner shows an ad, else 0. */
    public Observable<Integer> getBannerAdLoadedObs() {
        return bannerAdLoadedSubject;
    }

    /**
     * Returns the subject itself, so holders can emit station ids as well as subscribe; the drawer
     * closes on each id once onResume has subscribed.
     */
    public PublishSubject<String> getSideMenuStationItemClickSubject() {
        return sideMenuStationItemClickSubject;
    }
}
