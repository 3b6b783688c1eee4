/*
 * Lists the feeds for the product and the selected item, optionally narrowed to one category, as
 * single-image rows in two columns. onCreate reads the category from the arguments. onResume sets
 * the selected-item helper and the feeds source before the superclass resumes.
 * getContentObservable narrows the feeds map to one list for the current selection, adding search
 * filtering when it is enabled. Row mapping applies the category filter, and a tapped row becomes
 * an intent for the feed details screen carrying the station and feed ids.
 */
package sg.vallavio.laylio2.contentFragments.feeds;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.FeedDetailsActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInList;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.laylio2.utils.ImageSelector;
import sg.vallavio.utils.SelectedItemHelper;

public class FeedsFragment extends ContentListFragment<Feed> {

    /**
     * This and selectedItemHelper are assigned in onResume before super.onResume(), so the
     * observable getters find them set when called after that point.
     */
    private Observable<Map<String, List<Feed>>> feedsObservable;
    private SelectedItemHelper selectedItemHelper;
    private String category;

    /**
     * A null or empty category returns the input list itself. "others" selects feeds with no
     * categories. Any other name matches case-insensitively; feeds without categories are not in it.
     */
    private List<Feed> getFeedsForCategory(String category, List<Feed> feeds) {
        // Example: for "Sport", a feed with categories {"sport", "news"} is kept and one with null
        // categories is skipped. For "others", only feeds with null or empty categories are kept.
        List<Feed> result = new ArrayList<>();
        if (category == null || category.isEmpty()) {
            return feeds;
        } else if (!category.equals("others")) {
            for (Feed feed : feeds) {
                if (feed.getCategories() == null) {
                    continue;
                }
                for (String currentCategory : feed.getCategories()) {
                    if (category.equalsIgnoreCase(currentCategory)) {
                        result.add(feed);
                    }
                }
            }
        } else {
            for (Feed feed : feeds) {
                if ((feed.getCategories() == null) || (feed.getCategories().length == 0)) {
                    result.add(feed);
                }
            }
        }
        return result;
    }

    @Override
    public List<ContentListItemType> contentToContentListItem(List<Feed> input) {
        List<ContentListItemType> result = new ArrayList<>();

        // The category filter runs on every mapping, so each new input list is filtered with the
        // category read in onCreate.
        List<Feed> feeds = getFeedsForCategory(category, input);
        for (Feed feed : feeds) {
            // Each feed asks for a 100 by 100 image from its image list, with getFeedImage passed
            // as the extra URL.
            SingleImageContentListItem contentListItem = new SingleImageContentListItem(
                    feed.getId(),
                    ImageSelector.getFeedDisplayImageURL(feed.getImages(), 100, 100, feed.getFeedImage()),
                    feed.getTitle(),
                    feed.getDescription());

            result.add(contentListItem);
        }

        return result;
    }

    @Override
    public Observable<Map<String, List<Feed>>> getContentMapObservable() {
        return feedsObservable;
    }

    @Override
    public Observable<List<Feed>> getContentObservable() {

        Observable<List<Feed>> observable = CommonObservableOps
                .toSingleListContentObs(getString(R.string.product_id),
                        feedsObservable,
                        selectedItemHelper.getSelectedItemObservable());

        // Search filtering is added only when "feeds" is in the search_whitelist array. The
        // combined stream waits until both the filter and the list have emitted.
        return Arrays.asList(getResources().getStringArray(R.array.search_whitelist))
                .contains("feeds")
                ? Observable.combineLatest(getSearchFilterObs(), observable, new SearchFilterInList())
                : observable;
    }

    @Override
    protected Intent getDetailActivity(Station station, SingleImageContentListItem contentListItem) {
        getTracker().trackFeedClick(contentListItem.getId(), contentListItem.getTitle());

        Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);

        // These keys match the ones FeedDetailsFragment reads from its arguments. The station id
        // becomes its grandparent id, which picks the colour, and the row id picks the feed.
        intent.putExtra("selected_item_grandparent_id",
                station.getId());

        intent.putExtra("selected_item", contentListItem.getId());
        intent.putExtra("selected_photo_album_title", contentListItem.getTitle());

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            category = getArguments().getString("selected_category");
        }
    }

    @Override
    public void onResume() {
        BasePlayerActivity basePlayerActivity = (BasePlayerActivity) getActivity();
        selectedItemHelper = basePlayerActivity.getSelectedItemHelper();

        feedsObservable = new FeedsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), LoaderManager.getInstance(this));

        super.onResume();
    }

    @Override
    protected int getDisplayColumnCount() {
        // Always two columns, whatever the column resource used elsewhere says.
        return 2;
    }
}
