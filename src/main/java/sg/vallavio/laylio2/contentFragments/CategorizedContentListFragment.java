/*
 * Builds a grid of content grouped by category, with a header row before each non-empty group. In
 * onResume it resolves the selected station from the activity's stations and selected item. It
 * then groups the content by category and pairs it with that station, and each emission rebuilds
 * the adapter's rows. Item clicks start a detail activity and push the clicked id into the
 * click-tracking subject, while clicks on a header's more label start a content activity for that
 * category. onAttach, onCreate and onCreateView must run before onResume, which relies on the
 * paddings, subject and adapter they set up.
 */
package sg.vallavio.laylio2.contentFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.Categorizable;
import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.ContentListItemTypeFactory;
import sg.vallavio.laylio2.CurrentStationFunc;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.TwinImagesContentListItem;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Shows content grouped by category, with a header per category.
 */
public abstract class CategorizedContentListFragment<T extends Categorizable> extends FragmentWithSubscriptions {
  /**
   * Created in onCreate and fed one id per item click. The id is an empty string when the clicked
   * row matches none of the handled item types.
   */
  private PublishSubject<String> clickTrackingSubject;
  private RecyclerView recyclerView;

  private CategorizedContentListAdapter adapter;
  private AbstractTracker tracker;
  private ContentListItemTypeFactory<T> factory;
  private SelectedItemHelper selectedItemHelper;
  /**
   * Both observables stay null until onResume assigns them, so anything that reads them must run
   * after onResume.
   */
  private Observable<String> searchFilterObservable;
  private Observable<Station> selectedStationObs;
  private Observable<Integer> bannerAdLoadedObs;
  /**
   * Pixel values converted once in onAttach from dp integer resources; paddingBottom replaces the
   * bottom padding while a banner ad is loaded.
   */
  private int paddingBottom;
  private int padding;

  public CategorizedContentListFragment(ContentListItemTypeFactory<T> factory) {
    this.factory = factory;
  }

  /**
   * Reads selectedStationObs and the selected item helper, both set in onResume, so calling this
   * earlier hits null fields. The content map is combined with the selected item and reduced to a
   * flat list by the mapper before being regrouped here.
   */
  protected Observable<Tuple2<Station, Map<String, List<T>>>> createCategorizedContentObs() {
    Observable<List<T>> contentListWithProductsObs = Observable.combineLatest(getContentObservable(),
            getSelectedItemHelper().getSelectedItemObservable(), new PairUp<>())
            .map(new CombineContentWithProductAndSelectedStation<>(getString(R.string.product_id)));

    Observable<Map<String, List<T>>> contentListItemTypesMapObs = contentListWithProductsObs.map(contentList -> {
      // LinkedHashMap keeps categories in first-seen order, which becomes the header order;
      // "others" is added last unless a content already used that name.
      Map<String, List<T>> contentListItemTypesMap = new LinkedHashMap<>();

      //Get all categories
      for (T content : contentList) {
        if (content.getCategories() == null || content.getCategories().length == 0) {
          continue;
        }

        for (String category : content.getCategories()) {
          if (category != null) {
            // A repeated category just swaps in a fresh empty list, which is harmless because
            // filling happens in the next loop.
            contentListItemTypesMap.put(category, new ArrayList<>());
          }
        }
      }
      contentListItemTypesMap.put("others", new ArrayList<>());

      //Add items to categories
      for (Map.Entry<String, List<T>> entry : contentListItemTypesMap.entrySet()) {
        for (T content : contentList) {
          if (content.getCategories() == null || content.getCategories().length <= 0) {
            continue;
          }

          // A content with several categories is added to every matching group, so it can appear
          // under more than one header.
          if (Arrays.asList(content.getCategories()).contains(entry.getKey())) {
            contentListItemTypesMap.get(entry.getKey()).add(content);
          }
        }
      }

      //Add content to others
      for (T content : contentList) {
        // Only content with a null or empty category array goes to "others"; content whose
        // categories are all null entries lands in no group.
        if (content.getCategories() == null || content.getCategories().length == 0) {
          //Add this content to others
          contentListItemTypesMap.get("others").add(content);
        }
      }

      return contentListItemTypesMap;
    });

    // Emits only after both the station and the grouped map have emitted once, and then again on
    // every change of either.
    return Observable.combineLatest(selectedStationObs, contentListItemTypesMapObs, new PairUp<>());

  }

  public Observable<String> getClickTrackingSubject() {
    return clickTrackingSubject;
  }

  public Observable<String> getSearchFilterObservable() {
    return searchFilterObservable;
  }

  protected SelectedItemHelper getSelectedItemHelper() {
    return selectedItemHelper;
  }

  protected abstract Observable<Map<String, List<T>>> getContentObservable();

  public Observable<Station> getSelectedStationObs() {return selectedStationObs;}

  public AbstractTracker getTracker() {
    return tracker;
  }

  protected abstract Intent getDetailActivityIntent();

  protected abstract Intent getContentActivityIntent();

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
    clickTrackingSubject = PublishSubject.create();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.content_fragment_layout, container, false);
    recyclerView = rootView.findViewById(R.id.content_item_list);

    // Initialize the adapter
    adapter = new CategorizedContentListAdapter(getContext());

    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.content_columns));
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SpacesItemDecoration(0));

    recyclerView.setHasFixedSize(true);
    // Set the adapter
    recyclerView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // These casts require the host activity to be both a BasePlayerActivity and a
    // Laylio2MainActivity, or they throw ClassCastException.
    this.selectedItemHelper = ((BasePlayerActivity)getActivity()).getSelectedItemHelper();
    this.searchFilterObservable = ((Laylio2MainActivity)getActivity()).getSearchFilterObs();

    bannerAdLoadedObs = ((Laylio2MainActivity)getActivity()).getBannerAdLoadedObs();
    addSubscription(bannerAdLoadedObs.subscribe(new CrashlyticsLoggingSubscriber<Integer>() {
      @Override
      public void onNext(Integer loaded) {
        // Any value other than 1 restores equal padding on all four sides.
        if (loaded == 1) {
          recyclerView.setPadding(padding, padding, padding, paddingBottom);
        }
        else {
          recyclerView.setPadding(padding, padding, padding, padding);
        }
      }
    }));

    Observable<List<Station>> stationsObservable = ((BasePlayerActivity)getActivity()).getStationsObservable();

    // Match the selected station id against the list and fall back to the first station. Example:
    // stations [s1, s2] with selected id "s9" yields s1. The result is null only when the list is
    // empty.
    selectedStationObs = Observable.combineLatest(stationsObservable, selectedItemHelper.getSelectedItemObservable(), new PairUp<List<Station>,SelectedItem>()).map(new Func1<Tuple2<List<Station>, SelectedItem>, Station>() {
      @Override
      public Station call(Tuple2<List<Station>, SelectedItem> tuple) {
        List<Station> stationList = tuple.getA();
        String selectedStationId = tuple.getB().getSelectedStationId();

        if (!stationList.isEmpty()) {
          for (Station station : stationList) {
            if (station.getId().equals(selectedStationId)) {
              return station;
            }
          }

          return tuple.getA().get(0);
        }

        return null;
      }
    });

    // distinctUntilChanged skips an emission equal to the previous one, so an unchanged station
    // and map do not rebuild the adapter.
    addSubscription(createCategorizedContentObs().distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Station, Map<String, List<T>>>>() {
      @Override
      public void onNext(Tuple2<Station, Map<String, List<T>>> tuple) {
        List<ContentListItemType> listItems = new ArrayList<>();
        // One colour per emission, taken from the paired station, is shared by every header row.
        int colorFromStation = new ColorUtil().getColorIntegerFromStation(tuple.getA());

        for (Map.Entry<String, List<T>> entry : tuple.getB().entrySet()) {
          List<T> contentList = entry.getValue();

          // Empty groups get no header, which includes "others" whenever every content has
          // categories.
          if (contentList.isEmpty()) {
            continue;
          }

          ContentListItemType contentListItem = factory.create(contentList);

          // The header's flag is true only when the factory built a TwinImagesContentListItem for
          // that group.
          if (contentListItem instanceof TwinImagesContentListItem) {
            listItems.add(new ContentListItemHeader(entry.getKey(), colorFromStation, true));
          }
          else {
            listItems.add(new ContentListItemHeader(entry.getKey(), colorFromStation, false));
          }
          listItems.add(contentListItem);
        }

        // Replaces the whole row list on each emission rather than patching it.
        adapter.setItems(listItems);
      }
    }));

    // Click handlers use this CurrentStationFunc mapping, not selectedStationObs, to choose the
    // station sent in intents.
    Observable<Station> currentStationObs = Observable.combineLatest(stationsObservable, selectedItemHelper.getSelectedItemObservable(), new PairUp<List<Station>,SelectedItem>()).map(new CurrentStationFunc());

    addSubscription(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), currentStationObs).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItemType, Station>>() {
          @Override
          public void onNext(Tuple2<ContentListItemType, Station> tuple) {
            ContentListItemType contentListItemType = tuple.getA();
            Station station = tuple.getB();
            // With no station, the product id string resource is sent as the grandparent id
            // instead.
            String stationId = station != null ? station.getId() : getString(R.string.product_id);
            String idForTracker = "";

            // These are separate if checks, not else-if, so every type an item matches launches
            // its own intent. The last match decides idForTracker.
            if (contentListItemType instanceof ContentListItem) {
              ContentListItem contentItem = (ContentListItem) contentListItemType;
              idForTracker = contentItem.getId();
              //Launch the detail activity
              Intent intent = getDetailActivityIntent();
              intent.putExtra("selected_item_grandparent_id", stationId);
              intent.putExtra("selected_item", contentItem.getId());
              intent.putExtra("selected_photo_album_title", contentItem.getTitle());
              startActivity(intent);
            }

            if (contentListItemType instanceof SideImagedContentListItem) {
              SideImagedContentListItem item = (SideImagedContentListItem) contentListItemType;
              // A side-imaged row wraps a ContentListItem, and that inner item supplies the id and
              // title.
              ContentListItem contentItem = item.getContentListItem();
              idForTracker = contentItem.getId();
              //Launch the detail activity
              Intent intent = getDetailActivityIntent();
              intent.putExtra("selected_item_grandparent_id", stationId);
              intent.putExtra("selected_item", item.getContentListItem().getId());
              intent.putExtra("selected_photo_album_title", item.getContentListItem().getTitle());
              startActivity(intent);
            }

            if (contentListItemType instanceof SingleImageContentListItem) {
              SingleImageContentListItem contentItem = (SingleImageContentListItem) contentListItemType;
              idForTracker = contentItem.getId();
              //Launch the detail activity
              Intent intent = getDetailActivityIntent();
              intent.putExtra("selected_item_grandparent_id", stationId);
              intent.putExtra("selected_item", contentItem.getId());
              intent.putExtra("selected_photo_album_title", contentItem.getTitle());
              startActivity(intent);
            }

            // Sent after the intents, even when no branch matched, in which case the id is the
            // empty string.
            clickTrackingSubject.onNext(idForTracker);
          }
        }));

    // The more label emits a category name, which is passed as the selected_category extra
    // alongside the station id.
    addSubscription(ObservableOps.mergeWithLatest(adapter.getMoreLblClickObs(), currentStationObs).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, Station>>() {
          @Override
          public void onNext(Tuple2<String, Station> tuple) {
            //Launch new activity
            Intent intent = getContentActivityIntent();
            Station station = tuple.getB();
            String stationId = station != null ? station.getId() : getString(R.string.product_id);
            intent.putExtra("selected_item_grandparent_id", stationId);
            intent.putExtra("selected_category", tuple.getA());
            startActivity(intent);
          }
        }
    ));

    // Pairs the selected item with the station list and hands both to the ripple colour
    // subscriber, which targets the adapter.
    addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable, new PairUp()).subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));
  }
}
