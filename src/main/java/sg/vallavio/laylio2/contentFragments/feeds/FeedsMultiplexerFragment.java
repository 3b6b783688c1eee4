/*
 * Groups feeds into category tabs and supplies the content stream and child fragments for the
 * feeds section of a MultiplexerFragment. onResume builds feedsObservable from the content
 * provider. contentObservable() turns that stream into one list for the selected item and, when
 * the search whitelist includes "feeds", combines it with the search filter. The same resume step
 * subscribes to tracking packages to log screen views, and detailListFragment hands the chosen
 * feed's id to FeedDetailsFragment through its arguments.
 */
package sg.vallavio.laylio2.contentFragments.feeds;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInList;
import sg.vallavio.laylio2.SearchFilterWithResults;
import sg.vallavio.laylio2.contentFragments.MultiplexerFragment;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackingPackage;
import sg.vallavio.laylio2.utils.CommonObservableOps;

public class FeedsMultiplexerFragment extends
    MultiplexerFragment<Feed> {

  private Observable<Map<String, List<Feed>>> feedsObservable;
  private BehaviorSubject<SearchFilterWithResults<Feed>> searchMatchedContentSubject;

  public FeedsMultiplexerFragment() {
    super();
  }

  /**
   * Builds an ordered map from category name to the feeds tagged with it, in two passes. The first
   * pass collects every category key in first-seen order and adds "others" last; the second fills
   * each key. For example, feed A with categories news and sport and feed B with none give
   * news=[A], sport=[A], others=[B]. A feed with several categories appears under each of them.
   */
  @Override public Map<String, List<Feed>> categorizeItems(List<Feed> feeds) {
    Map<String, List<Feed>> feedMap= new LinkedHashMap<>();
    for(Feed f: feeds){
      if(f.getCategories()  != null && !(f.getCategories() .length == 0)){
        for(String s: f.getCategories() ){
          // A repeated category name puts a new empty list under it but keeps the key's first
          // insertion position; nothing has been added to any list yet, so nothing is lost.
          feedMap.put(s,  new ArrayList<Feed>());
        }
      }
    }
    feedMap.put("others", new ArrayList<Feed>());

    for(Map.Entry<String, List<Feed>> e: feedMap.entrySet()){
      for(Feed feed: feeds){
        if(feed.getCategories()  != null && !(feed.getCategories() .length == 0)){
          if(Arrays.asList(feed.getCategories() ).contains(e.getKey())){
              feedMap.get(e.getKey()).add(feed);
          }

        }else if(e.getKey().equals("others")){
            feedMap.get("others").add(feed);
        }
      }
      if(e.getValue().isEmpty()){
        feedMap.remove(e.getKey());
      }
    }

    return feedMap;
  }

  @Override public Fragment categorizedFragment() {
    return new CategorizedFeedsFragment();
  }

  @Override public Observable<List<Feed>> contentObservable() {
    Observable<List<Feed>> feedListObs = CommonObservableOps.toSingleListContentObs(this.getString(R.string.product_id),
        feedsObservable, getSelectedItemHelper().getSelectedItemObservable());

    List<String> searchWhiteList = Arrays.asList(getResources().getStringArray(R.array.search_whitelist));
    // Search is switched on per section by listing "feeds" in the search_whitelist string array
    // resource.
    boolean isSearchAllowed = searchWhiteList.contains("feeds");

    if(isSearchAllowed) {
      // combineLatest emits only after both the search filter and the feed list have emitted at
      // least once, then again whenever either one changes.
      return Observable.combineLatest(
          getSearchFilterObservable(), feedListObs, new SearchFilterInList());


    }
    return feedListObs;
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    searchMatchedContentSubject = BehaviorSubject.create((SearchFilterWithResults<Feed>) null);
  }


  @Override public void onResume() {
    // contentObservable() reads this field, so it is assigned here, ahead of super.onResume().
    feedsObservable = new FeedsObservable(this.getString(R.string.contentprovider_authority)).create(getContext(), LoaderManager.getInstance(this));
    super.onResume();

    addSubscription(
        getTrackingPackageObs()
            .subscribe(new CrashlyticsLoggingSubscriber<TrackingPackage<Feed>>() {
              @Override public void onNext(TrackingPackage<Feed> trackingPackage) {
                getTracker().trackFeedOpenScreen();

                Map<String, List<Feed>> map = trackingPackage.getMap();

                // A landing-view event is logged only when the package holds exactly one category
                // and that category has more than one feed.
                if(map.size() == 1){
                  List<Feed> list = map.values().iterator().next();

                  if(list.size() == 1)
                  {
                     Feed feed = list.get(0);
                  }
                  else if(list.size() > 1)
                  {
                     getTracker().trackFeedsLandingView();
                  }

                }
              }


            })
    );
  }

  @Override public Fragment simpleListFragment() {
    return new FeedsFragment();
  }

  @Override public Fragment detailListFragment(String grandparentId, Feed selectedItem) {
    Fragment listFragment = new FeedDetailsFragment();
    Bundle bundle = new Bundle();
    bundle.putString("selected_item_grandparent_id", grandparentId);
    // selectedItem must be non-null; only its id is passed, under the selected_item key.
    bundle.putString("selected_item",selectedItem.getId());
    listFragment.setArguments(bundle);
    return listFragment;
  }
}
