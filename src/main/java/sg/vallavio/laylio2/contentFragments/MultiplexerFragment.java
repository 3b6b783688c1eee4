package sg.vallavio.laylio2.contentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.CurrentStationFunc;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.tracking.TrackingPackage;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * A content section of the main screen. It shows, in R.id.fragment_container, the one child that
 * suits the section's content for the selected station (contentObservable()):
 * - a single item: its detail (detailListFragment), for the selected station (or the product
 *   when no station is selected);
 * - items in more than one category (categorizeItems): the categorized list;
 * - else (one category, or none): the flat list.
 * The child is replaced only when that choice changes.
 *
 * A subclass sets up the sources that contentObservable() reads before calling super.onResume(),
 * and may subscribe to getTrackingPackageObs() after it.
 */
public abstract class MultiplexerFragment<T> extends FragmentWithSubscriptions {
    private SelectedItemHelper selectedItemHelper;
    private Observable<String> searchFilterObservable;
    private Observable<TrackingPackage<T>> trackingPackageObs;
    private AbstractTracker tracker;
    /** "categorized", "list", or the item shown in detail (with shownGrandparentId). */
    private Object shownChild;
    private String shownGrandparentId;

    public abstract Map<String, List<T>> categorizeItems(List<T> items);

    public abstract Fragment categorizedFragment();

    public abstract Observable<List<T>> contentObservable();

    public abstract Fragment simpleListFragment();

    public abstract Fragment detailListFragment(String grandparentId, T item);

    public SelectedItemHelper getSelectedItemHelper() {
        return selectedItemHelper;
    }

    /** The main screen's search text; "" for good on any other screen. */
    public Observable<String> getSearchFilterObservable() {
        return searchFilterObservable;
    }

    /**
     * Emits once, when the section has been shown for R.integer.tracking_delay seconds (and it is
     * visible to the user): the content by category with the selected station. Nothing while no
     * station is selected.
     */
    public Observable<TrackingPackage<T>> getTrackingPackageObs() {
        return trackingPackageObs;
    }

    public AbstractTracker getTracker() {
        return tracker;
    }

    /**
     * The tracker is made before any view, so subclasses may use getTracker() from onCreateView
     * on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new TrackerFactory().getTracker(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multiplexer_fragment_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BasePlayerActivity or this cast throws.
        BasePlayerActivity activity = (BasePlayerActivity) getActivity();
        selectedItemHelper = activity.getSelectedItemHelper();
        if (activity instanceof Laylio2MainActivity) {
            searchFilterObservable = ((Laylio2MainActivity) activity).getSearchFilterObs();
        } else {
            // Emits "" to every subscriber and never changes, so search filtering does nothing off
            // the main screen.
            searchFilterObservable = BehaviorSubject.create("");
        }

        // combineLatest emits only once both the stations and the selected item have emitted. The
        // station may be null, which is handled below.
        Observable<Station> currentStationObs = Observable.combineLatest(activity.getStationsObservable(),
                selectedItemHelper.getSelectedItemObservable(), new PairUp<List<Station>, SelectedItem>())
                .map(new CurrentStationFunc());
        Observable<Tuple2<List<T>, Station>> contentWithStationObs =
                Observable.combineLatest(contentObservable(), currentStationObs, new PairUp<List<T>, Station>());

        addSubscription(contentWithStationObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<List<T>, Station>>() {
            @Override
            public void onNext(Tuple2<List<T>, Station> contentWithStation) {
                Station station = contentWithStation.getB();
                // With no station, the product id is passed as the grandparent instead.
                showChild(contentWithStation.getA(), station != null ? station.getId() : getString(R.string.product_id));
            }
        }));

        // The visibility hint is read once per resume. A section hidden at that moment emits no
        // tracking until it resumes again.
        Observable<Long> shownLongEnough = getUserVisibleHint()
                ? Observable.timer(getResources().getInteger(R.integer.tracking_delay), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                : Observable.<Long>never();
        // Only content with a selected station reaches tracking, which is why nothing is emitted
        // while none is selected.
        trackingPackageObs = ObservableOps.mergeWithLatest(shownLongEnough,
                contentWithStationObs
                        .filter(contentWithStation -> contentWithStation.getB() != null)
                        .map(contentWithStation -> new TrackingPackage<>(categorizeItems(contentWithStation.getA()), contentWithStation.getB())))
                .map(Tuple2::getB);
    }

    private void showChild(List<T> items, String grandparentId) {
        Object child;
        // The single-item check comes first, so one item always gets its detail, whatever
        // categorizeItems returns.
        if (items.size() == 1) {
            child = items.get(0);
        } else {
            // An empty list gives "list" whenever categorizeItems returns at most one category for
            // it.
            child = categorizeItems(items).size() > 1 ? "categorized" : "list";
        }
        // For a single item, T's equals decides whether the detail is rebuilt. Without an
        // override, every new item object replaces the child.
        if (child.equals(shownChild) && grandparentId.equals(shownGrandparentId)) {
            return;
        }
        // Recorded before the transaction, so a repeat emission of the same choice is skipped.
        shownChild = child;
        shownGrandparentId = grandparentId;

        Fragment fragment;
        if (items.size() == 1) {
            fragment = detailListFragment(grandparentId, items.get(0));
        } else if (child.equals("categorized")) {
            fragment = categorizedFragment();
        } else {
            fragment = simpleListFragment();
        }
        // replace removes the previous child, and the commit runs asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
