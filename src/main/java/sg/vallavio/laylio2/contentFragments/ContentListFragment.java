/*
 * Base for a plain grid of content rows. Subclasses supply a content list stream, a keyed content
 * map, a row converter and the detail intent. In onResume the adapter is filled from the content
 * stream. When hosted by the main activity, a side-menu click also refills it from the map entry
 * for the clicked key plus the product-id entry. Only single-image rows react to clicks, and the
 * list's minimum height is set to 90% of the screen height.
 */
package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.GridSpacingItemDecoration;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public abstract class ContentListFragment<T> extends FragmentWithSubscriptions {
  /**
   * Set in onResume from the main activity's filter, or to a BehaviorSubject holding "" on any
   * other host; null before onResume.
   */
  private Observable<String> searchFilterObs;
  private RecyclerView recyclerView;
  private CategorizedContentListAdapter adapter;
  private AbstractTracker tracker;
  private int paddingBottom;
  private int padding;
  private Observable<Integer> bannerAdLoadedObs;

  protected CategorizedContentListAdapter getAdapter() {
    return adapter;
  }

  /**
   * Overridable. Both the layout manager and the spacing decoration use it, so they always agree
   * on the column count.
   */
  protected int getDisplayColumnCount() {
    return getResources().getInteger(R.integer.content_columns);
  }

  /**
   * Called for both the full content list and the side-menu filtered list, so it must accept
   * either.
   */
  public abstract List<ContentListItemType> contentToContentListItem(List<T> contentList);

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  protected abstract Intent getDetailActivity(Station station, SingleImageContentListItem contentItem);

  public abstract Observable<List<T>> getContentObservable();

  public abstract Observable<Map<String, List<T>>> getContentMapObservable();

  public Observable<String> getSearchFilterObs() {
    return searchFilterObs;
  }

  public AbstractTracker getTracker() {
    return tracker;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    paddingBottom = DisplayUnitConverter.convertDpToPixel(getResources().getInteger(R.integer.banner_ad_padding_bottom), context);
    padding = DisplayUnitConverter.convertDpToPixel(getResources().getInteger(R.integer.content_padding_margin_left_right), context);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tracker = new TrackerFactory().getTracker(getContext());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.content_fragment_layout, container, false);
    recyclerView = rootView.findViewById(R.id.content_item_list);

    // Initialize the adapter
    adapter = new CategorizedContentListAdapter(getActivity());

    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getDisplayColumnCount());
    // 12dp converted to pixels for the gap between grid cells.
    int sizeInPixels = DisplayUnitConverter.convertDpToPixel(12.0F, getActivity());
    GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(getDisplayColumnCount(), sizeInPixels, false);
    recyclerView.addItemDecoration(decoration);
    recyclerView.setLayoutManager(layoutManager);

    // Tells RecyclerView that adapter changes may resize it, because the row count varies with
    // content.
    recyclerView.setHasFixedSize(false);
    recyclerView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Banner padding is only tracked on the main activity; on other hosts the layout's own padding
    // stays.
    if (getActivity() instanceof Laylio2MainActivity) {
      bannerAdLoadedObs = ((Laylio2MainActivity) getActivity()).getBannerAdLoadedObs();
      addSubscription(bannerAdLoadedObs.subscribe(new CrashlyticsLoggingSubscriber<Integer>() {
        @Override
        public void onNext(Integer loaded) {
          if (loaded == 1) {
            recyclerView.setPadding(padding, padding, padding, paddingBottom);
          }
          else {
            recyclerView.setPadding(padding, padding, padding, padding);
          }
        }
      }));
    }


    // Requires a BasePlayerActivity host, otherwise the cast throws ClassCastException.
    Observable<List<Station>> stationsObservable = ((BasePlayerActivity) getActivity()).getStationsObservable();
    SelectedItemHelper selectedItemHelper = ((BasePlayerActivity) getActivity()).getSelectedItemHelper();

    if (getActivity() instanceof Laylio2MainActivity) {
      this.searchFilterObs = ((Laylio2MainActivity) getActivity()).getSearchFilterObs();
    }
    else {
      // A BehaviorSubject created with "" replays that empty filter to each new subscriber at
      // once.
      this.searchFilterObs = BehaviorSubject.create("");
    }

    // Has no fallback to the first station: an unmatched selected id yields null, which
    // getDetailActivity then receives.
    Observable<Station> currentStationObs = Observable.combineLatest(stationsObservable, selectedItemHelper.getSelectedItemObservable(), new PairUp<List<Station>, SelectedItem>()).map(new Func1<Tuple2<List<Station>, SelectedItem>, Station>() {
      @Override
      public Station call(Tuple2<List<Station>, SelectedItem> tuple) {
        List<Station> stationList = tuple.getA();
        String selectedStationId = tuple.getB().getSelectedStationId();
        for (Station station : stationList) {
          if (station.getId().equals(selectedStationId)) {
            return station;
          }
        }

        return null;
      }
    });

    addSubscription(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<List<T>>() {
      @Override
      public void onNext(List<T> t) {
        // Each emission replaces the adapter's rows, and so does the side-menu handler below;
        // whichever emits last decides what is shown.
        adapter.setItems(contentToContentListItem(t));
      }
    }));

    if (getActivity() instanceof Laylio2MainActivity) {
      addSubscription(ObservableOps.mergeWithLatest(((Laylio2MainActivity) getActivity()).getSideMenuStationItemClickSubject(), getContentMapObservable()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, Map<String, List<T>>>>() {
        @Override
        public void onNext(Tuple2<String, Map<String, List<T>>> tuple) {
          String category = tuple.getA();
          Map<String, List<T>> stringListMap = tuple.getB();
          List<T> list = new ArrayList<>();
          // Collects the clicked key's entry and the product-id entry in map iteration order.
          // Example: {a:[x], b:[y], P:[z]} with P as the product id and a click on "a" gives [x,
          // z].
          for (Map.Entry<String, List<T>> entry : stringListMap.entrySet()) {
            if (entry.getKey().equals(category)) {
              list.addAll(entry.getValue());
            }

            if (entry.getKey().equals(getString(R.string.product_id))) {
              list.addAll(entry.getValue());
            }
          }

          adapter.setItems(contentToContentListItem(list));
        }
      }));
    }

    addSubscription(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), currentStationObs).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItemType, Station>>() {
          @Override
          public void onNext(Tuple2<ContentListItemType, Station> tuple) {
            ContentListItemType contentListItemType = tuple.getA();
            Station station = tuple.getB();

            // Other row types are ignored here, so their clicks do nothing.
            if (contentListItemType instanceof SingleImageContentListItem) {
              SingleImageContentListItem contentItem = (SingleImageContentListItem) contentListItemType;
              //Launch the detail activity
              Intent intent = getDetailActivity(station, contentItem);
              startActivity(intent);
            }
          }
        }));

    // Pairs the selected item with the station list and hands both to the ripple colour
    // subscriber, which targets the adapter.
    addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable, new PairUp()).subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;

    // Integer arithmetic truncates: a 1999 px screen gives 179910 / 100 = 1799.
    recyclerView.setMinimumHeight(height * 90 / 100);
  }
}
