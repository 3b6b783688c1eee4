/*
 * Turns categorized feeds into list rows and reports feed clicks to the tracker. The constructor
 * gives the superclass a factory that makes one row per group of feeds. A group of two or more
 * feeds becomes a twin-image row built from the first two, and a single feed becomes a
 * single-image row. onResume builds the feeds source, which getContentObservable returns, combined
 * with the search filter when that is enabled. onResume also subscribes a tracker that matches
 * clicked ids against the latest feeds map. The two intent methods name the screens for the full
 * feed list and for one feed's details.
 */
package sg.vallavio.laylio2.contentFragments.feeds;

import android.content.Intent;

import androidx.loader.app.LoaderManager;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.news.FeedItem;
import sg.vallavio.laylio2.ContentListItemTypeFactory;
import sg.vallavio.laylio2.FeedDetailsActivity;
import sg.vallavio.laylio2.FeedsActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInMap;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.TwinImagesContentListItem;
import sg.vallavio.laylio2.contentFragments.CategorizedContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.utils.ImageSelector;

public class CategorizedFeedsFragment extends CategorizedContentListFragment<Feed> {

	/**
	 * Assigned anew in each onResume and null before the first one, so getContentObservable must
	 * be called after onResume has set it.
	 */
	Observable<Map<String, List<Feed>>> feedsObservable;

	public CategorizedFeedsFragment() {
		super(new ContentListItemTypeFactory<Feed>() {
			@Override
			public ContentListItemType create(List<Feed> input) {
				// An empty group yields null rather than a row. Feeds after the second are not
				// shown in a twin row.
				if (!input.isEmpty()) {
					if (input.size() >= 2) {
						// Two or more feeds are shown as a twin-image item built from the first two
						Feed feed1 = input.get(0);
						Feed feed2 = input.get(1);

						FeedItem[] feedItems1 = feed1.getItems();
						FeedItem[] feedItems2 = feed2.getItems();

						// When the feed has no image of its own, the first entry's image is used,
						// if the feed has an entry.
						URL imageURL1 = feed1.getImage();
						if (imageURL1 == null && feedItems1.length > 0) {
							imageURL1 = feedItems1[0].getImage();
						}

						URL imageURL2 = feed2.getImage();
						if (imageURL2 == null && feedItems2.length > 0) {
							imageURL2 = feedItems2[0].getImage();
						}

						// Twin rows ask ImageSelector for a 100 by 100 image, passing the feed's
						// image list and the fallback URL chosen above.
						ContentListItem contentListItem1 = new ContentListItem(
								feed1.getId(),
								ImageSelector.getDisplayImageURL(feed1.getImages(), 100, 100, imageURL1),
								feed1.getTitle(),
								feed1.getDescription());

						ContentListItem contentListItem2 = new ContentListItem(
								feed2.getId(),
								ImageSelector.getDisplayImageURL(feed2.getImages(), 100, 100, imageURL2),
								feed2.getTitle(),
								feed2.getDescription());

						return new TwinImagesContentListItem(contentListItem1, contentListItem2);
					} else {
						Feed feed = input.get(0);
						FeedItem[] feedItems = feed.getItems();
						URL imageURL = feed.getImage();
						if (imageURL == null && feedItems.length > 0) {
							imageURL = feedItems[0].getImage();
						}
						// A lone feed asks for a 750 by 422 image rather than 100 by 100.
						return new SingleImageContentListItem(
								feed.getId(),
								ImageSelector.getDisplayImageURL(feed.getImages(), 750, 422, imageURL),
								feed.getTitle(),
								feed.getDescription());
					}
				}
				return null;
			}
		});
	}

	@Override
	protected Intent getContentActivityIntent() {
		return new Intent(getActivity(), FeedsActivity.class);
	}

	@Override
	protected Observable<Map<String, List<Feed>>> getContentObservable() {

		Observable<Map<String, List<Feed>>> finalFeedsObservable = feedsObservable;

		// Search filtering applies only when the search_whitelist string array contains "feeds".
		// combineLatest then emits nothing until both the filter and the feeds have emitted, and
		// it emits again whenever either one changes.
		if (Arrays.asList(getResources().getStringArray(R.array.search_whitelist))
				.contains("feeds")) {
			finalFeedsObservable = Observable.combineLatest(getSearchFilterObservable(), feedsObservable, new SearchFilterInMap());
		}

		return finalFeedsObservable;
	}

	@Override
	protected Intent getDetailActivityIntent() {
		return new Intent(getActivity(), FeedDetailsActivity.class);
	}

	@Override
	public void onResume() {
		// Built before super.onResume(), so anything the superclass starts from there, such as a
		// call to getContentObservable, sees this new source instead of null or the one from the
		// previous resume.
		feedsObservable = new FeedsObservable(getString(R.string.contentprovider_authority))
				.create(getContext(), LoaderManager.getInstance(this));

		super.onResume();

		addSubscription(ObservableOps.mergeWithLatest(getClickTrackingSubject(), feedsObservable)
				.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, Map<String, List<Feed>>>>() {
					@Override
					public void onNext(Tuple2<String, Map<String, List<Feed>>> stringMapTuple2) {
						String lblClick = stringMapTuple2.getA();

						// Every category list is scanned. A feed listed under two categories is
						// therefore tracked twice for one click, and a label that matches no feed
						// tracks nothing.
						for (List<Feed> feeds : stringMapTuple2.getB().values()) {
							for (Feed feed : feeds) {
								if (lblClick.equals(feed.getId())) {
									getTracker().trackFeedClick(feed.getId(), feed.getTitle());
								}
							}
						}
					}
				}));
	}

}
