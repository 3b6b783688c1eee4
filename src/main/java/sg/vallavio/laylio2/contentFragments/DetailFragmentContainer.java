package sg.vallavio.laylio2.contentFragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.Image;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.helpers.ObservableHelper;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

/**
 * A screen opened from a content section (a category's list, an item's detail): a toolbar (the
 * action bar, whatever the theme; up closes the screen) in the selected station's colour, an app
 * bar image for a cover, the product's background image, and one child fragment.
 *
 * The child (getChildFragment()) is made once the subclass's onCreate has run, and it gets the
 * screen's intent extras as arguments; the arguments it was made with take precedence.
 */
public abstract class DetailFragmentContainer extends BasePlayerActivity {
    private Toolbar toolbar;
    private View appBarLayout;
    private ImageView appBarImage;
    private ImageView backgroundImageView;
    private AbstractTracker tracker;
    private ObservableHelper observableHelper;

    public abstract Fragment getChildFragment();

    /**
     * These getters need observableHelper, which is null until onCreate has run.
     */
    public Observable<Map<String, PlayQueue>> getPlayQueuesObservable() {
        return observableHelper.getPlayQueuesObservable();
    }

    public Observable<Map<String, List<Playlist>>> getPlaylistsObservable() {
        return observableHelper.getPlaylistsObservable();
    }

    public Observable<Map<String, List<Programme>>> getProgrammesObservable() {
        return observableHelper.getProgrammesObservable();
    }

    public Observable<UserProfile> getUserProfileObservable() {
        return observableHelper.getUserProfileObservable();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The toolbar with the app bar image. */
    public View getAppBarLayout() {
        return appBarLayout;
    }

    /** The app bar's image, for a cover to be loaded into; it shows from this call on. */
    public ImageView getAppBarImage() {
        // Once shown it stays shown; nothing here hides it again.
        appBarImage.setVisibility(View.VISIBLE);
        return appBarImage;
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public AbstractTracker getTracker() {
        return tracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView. Without the title, the toolbar set below is the only
        // bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment_container_layout);
        toolbar = findViewById(R.id.detail_toolbar);
        appBarLayout = findViewById(R.id.detail_app_bar_layout);
        appBarImage = findViewById(R.id.detail_app_bar_img);
        backgroundImageView = findViewById(R.id.detail_background_img);
        // Must precede getSupportActionBar(), which otherwise returns null here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tracker = new TrackerFactory().getTracker(this);
        // Tied to this activity's LoaderManager, so its loaders follow this screen's lifecycle.
        observableHelper = new ObservableHelper(getApplicationContext(), LoaderManager.getInstance(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A restored screen has its child back already.
        if (getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) == null) {
            Fragment child = getChildFragment();
            // A copy, so the intent's extras stay untouched. E.g. extras {id: a} and child
            // arguments {id: b} give the child id b.
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            if (child.getArguments() != null) {
                arguments.putAll(child.getArguments());
            }
            child.setArguments(arguments);
            // commitNow adds the child synchronously, so it is in place before onResume.
            getSupportFragmentManager().beginTransaction().add(R.id.detail_fragment_container, child).commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addSubscriptions(CommonObservableOps.getSelectedStationObservable(getStationsObservable(), getSelectedItemHelper().getSelectedItemObservable())
                .subscribe(new CrashlyticsLoggingSubscriber<Station>() {
                    @Override
                    public void onNext(Station station) {
                        toolbar.setBackgroundColor(new ColorUtil().getColorIntegerFromStation(station));
                    }
                }));

        addSubscriptions(getProductObservable().subscribe(new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                DisplayMetrics screen = getResources().getDisplayMetrics();
                // Picked for the screen's pixel size. Without a fitting image, the view keeps
                // whatever it showed.
                Image background = new ImageFinder(product.getBackgroundImages()).findImage(screen.widthPixels, screen.heightPixels);
                if (background != null) {
                    Picasso.get().load(background.getUrlString()).into(backgroundImageView);
                }
            }
        }));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen rather than opening a parent activity.
        finish();
        return true;
    }
}
