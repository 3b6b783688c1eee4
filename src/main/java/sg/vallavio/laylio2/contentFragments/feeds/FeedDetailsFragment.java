/*
 * Shows one feed as a scrolling list: a header row for the feed, then one row per entry, tinted
 * with a station's colour. onCreate reads the grandparent and item ids from the arguments, and
 * onCreateView builds the grid. onResume needs both of those done: it takes the selected-item
 * helper from the host activity and builds the observables. The chosen feed is combined with the
 * station choice to fill the adapter, and with row taps and the Share menu item to open a web view
 * or a share chooser. Entry text and images fall back to what can be pulled out of each entry's
 * HTML description.
 */
package sg.vallavio.laylio2.contentFragments.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.loader.app.LoaderManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.news.FeedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.CurrentStationFunc;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.CombineContentWithProductAndSelectedStation;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.laylio2.webview.WebViewActivity;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class FeedDetailsFragment extends FragmentWithSubscriptions {
    /**
     * Emits the one feed this screen shows. It is rebuilt in each initObservables call and drives
     * the list contents, row taps and sharing.
     */
    private Observable<Feed> singleFeedObservable;
    private Observable<Tuple2<SelectedItem, List<Station>>> selectedItemWithStationsObs;
    private Observable<List<Station>> stationsObservable;
    private FeedItemsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Station id from the arguments that picks the colour in onResume; it stays null when no
     * arguments were given.
     */
    private String grandparentId;
    /**
     * Picks the feed when the selection yields more than one. If it is null, no feed in such a
     * list matches.
     */
    private String itemId;
    private SelectedItemHelper selectedItemHelper;
    private AbstractTracker tracker;
    /**
     * Carries Share menu clicks from onOptionsItemSelected to the subscription that builds the
     * share intent. It is created in onCreate so that it exists before any menu click.
     */
    private PublishSubject<Integer> sharingButtonClickSubject;

    /**
     * Reads selectedItemHelper and recyclerView, so it must run after onCreateView and after the
     * helper is assigned, which is why onResume calls it only after setting the helper.
     */
    private void initObservables() {

        stationsObservable = new StationsObservable(getString(R.string.contentprovider_authority))
                .selectByParentId(getString(R.string.product_id), getActivity(), LoaderManager.getInstance(this));


        Observable<Map<String, List<Feed>>> feedObs = new FeedsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), LoaderManager.getInstance(this));

        // PairUp pairs the latest feeds map with the latest selected item. Nothing flows until
        // both sources have emitted.
        Observable<Tuple2<Map<String, List<Feed>>, SelectedItem>> combinedLatest
                = Observable.combineLatest(feedObs, selectedItemHelper.getSelectedItemObservable(), new PairUp());

        singleFeedObservable = combinedLatest
                .map(new CombineContentWithProductAndSelectedStation<Feed>(getString(R.string.product_id)))
                .map(new Func1<List<Feed>, Feed>() {
                    @Override
                    public Feed call(List<Feed> feeds) {

                        // A single candidate is taken whatever its id. Otherwise the first feed
                        // whose id equals itemId is used, and no match gives null, which the
                        // filter below drops so the list receives no update.
                        if (feeds.size() == 1) {
                            return feeds.get(0);
                        } else {
                            for (Feed feed : feeds) {
                                if (feed.getId().equals(itemId)) {
                                    return feed;
                                }
                            }
                        }
                        return null;
                    }
                }).filter(new NonNullFilter<Feed>());

        selectedItemWithStationsObs = Observable
                .combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable, new PairUp());

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The minimum height is 90% of the screen height in pixels. Multiplying before dividing
        // keeps the integer result close: 1920 pixels gives 1920 * 90 / 100 = 1728.
        int minHeight = dm.heightPixels * 90 / 100;

        recyclerView.setMinimumHeight(minHeight);

    }


    /**
     * Returns the src of the first img element that has one, as a URL. It returns null for null
     * HTML or when there is no such image.
     */
    public URL extractImageUrlFromHtml(URL feedLink, String html) {

        if (html == null) {
            return null;
        }

        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        Elements images = doc.select("img[src]");

        if (images.isEmpty()) {
            return null;
        }

        Element imageEl = images.get(0);
        String imgSrc = imageEl.attr("src");

        try {
            return new URL(imgSrc);
        } catch (MalformedURLException ignored) {
        }

        try {
            // A relative src such as "pics/a.png" is resolved against the feed link. If that also
            // fails, which includes a null feedLink with a src that is not absolute, null is
            // returned.
            return new URL(feedLink, imgSrc);
        } catch (MalformedURLException ex) {
            return null;
        }

    }

    public String extractTextFromHtml(String html) {

        if (html == null) {
            return null;
        }

        // The pattern matches any text containing a span from < to >, across line breaks because
        // of DOTALL. For example, "a <b>x</b>" becomes "a x", while "5 < 6" has no closing > and
        // is returned unchanged.
        Pattern p = Pattern.compile(".*<[^>]+>.*", Pattern.DOTALL);
        Matcher m = p.matcher(html);

        if (m.matches()) {
            org.jsoup.nodes.Document doc = Jsoup.parse(html);

            return doc.text();
        }

        return html;
    }


    /**
     * Builds a new list on each call. The header row uses the feed title as both its feed and item
     * title and has no image or link, so tapping it opens nothing.
     */
    public List<ContentListItemType> feedToFeedListItems(Feed feed, int primaryRGBColour) {

        List<ContentListItemType> result = new ArrayList<>();

        // We insert the feed information item at the top
        result.add(new FeedListItem(
                feed.getTitle(),
                feed.getTitle(),
                feed.getDescription(),
                null,
                null,
                primaryRGBColour));

        for (FeedItem feedItem : feed.getItems()) {

            if (feedItem.getImage() != null) {
                FeedListItem feedListItem = new FeedListItem(
                        feed.getTitle(),
                        feedItem.getTitle(),
                        extractTextFromHtml(feedItem.getDescription()),
                        feedItem.getImage(),
                        feedItem.getLink(),
                        primaryRGBColour);

                result.add(feedListItem);

            } else {

                // An entry without its own image falls back to the first image in its HTML
                // description, resolved against the feed's link, or null when none is found.
                FeedListItem feedListItem = new FeedListItem(
                        feed.getTitle(),
                        feedItem.getTitle(),
                        extractTextFromHtml(feedItem.getDescription()),
                        extractImageUrlFromHtml(feed.getLink(), feedItem.getDescription()),
                        feedItem.getLink(),
                        primaryRGBColour);

                result.add(feedListItem);

            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null.
        if (getArguments() != null) {
            grandparentId = getArguments().getString("selected_item_grandparent_id");
            itemId = getArguments().getString("selected_item");
        }
        tracker = new TrackerFactory().getTracker(getContext());
        sharingButtonClickSubject = PublishSubject.create();
        // Without this the host never passes the toolbar's Share to onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_list_layout, container, false);

        adapter = new FeedItemsAdapter(getContext());

        recyclerView = view.findViewById(R.id.detail_item_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getContext(),
                getResources().getInteger(R.integer.content_columns));

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Share item is consumed here; returning false leaves any other item unhandled by
        // this fragment.
        switch (item.getItemId()) {
            case R.id.share_content_item:
                sharingButtonClickSubject.onNext(R.id.share_content_item);
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a BasePlayerActivity, or this cast throws.
        BasePlayerActivity basePlayerActivity = (BasePlayerActivity) getActivity();
        selectedItemHelper = basePlayerActivity.getSelectedItemHelper();
        // The helper must be assigned first because initObservables reads it. Each resume builds
        // fresh observables and adds new subscriptions.
        initObservables();

        addSubscription(
                selectedItemWithStationsObs
                        .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        Observable<Station> selectedStationObservable = selectedItemWithStationsObs
                .map(new Func1<Tuple2<SelectedItem, List<Station>>, Station>() {
                    @Override
                    public Station call(Tuple2<SelectedItem, List<Station>> selectedItemAndStations) {
                        // The station whose id equals the grandparent id passed in the arguments
                        // supplies the colour; for a product's feed (the grandparent is the
                        // product) the selected station does, and without one the colour is black.
                        for (Station station : selectedItemAndStations.getB()) {
                            if (station.getId().equals(grandparentId)) {
                                return station;
                            }
                        }
                        return new CurrentStationFunc().call(new Tuple2<>(selectedItemAndStations.getB(), selectedItemAndStations.getA()));
                    }
                });

        // A change to either the feed or the chosen station rebuilds every row with that station's
        // colour and replaces the adapter's list.
        addSubscription(
                Observable.combineLatest(singleFeedObservable, selectedStationObservable, new PairUp())
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Feed, Station>>() {
                            @Override
                            public void onNext(Tuple2<Feed, Station> feedStationTuple2) {

                                int primaryRGBColour = new ColorUtil().getColorIntegerFromStation(feedStationTuple2.getB());

                                adapter.setItems(feedToFeedListItems(feedStationTuple2.getA(), primaryRGBColour));
                            }
                        }));

        addSubscription(
                ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), singleFeedObservable)
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItemType, Feed>>() {
                            @Override
                            public void onNext(Tuple2<ContentListItemType, Feed> clickedItemAndFeed) {
                                Feed feed = clickedItemAndFeed.getB();

                                // Only FeedListItem rows are handled. Both tracker calls run for
                                // every such tap, but the web view opens only when the row has a
                                // link, so a tap on the header row is tracked and opens nothing.
                                if (clickedItemAndFeed.getA() instanceof FeedListItem) {
                                    FeedListItem feedListItem = (FeedListItem) clickedItemAndFeed.getA();

                                    tracker.trackFeedItemTapped(feedListItem.getTitle());
                                    tracker.trackFeedItemClick(feed.getTitle(), feedListItem.getTitle(),
                                            feedListItem.getTitle(), "");

                                    if (feedListItem.getLink() != null) {

                                        Intent intent = new Intent(getContext(), WebViewActivity.class);

                                        // The link is passed as a string under "selected_item",
                                        // and the web view is asked to show its share button.
                                        intent.putExtra("selected_item", feedListItem.getLink().toString());
                                        intent.putExtra("use_share_button", true);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }));

        addSubscription(
                ObservableOps.mergeWithLatest(sharingButtonClickSubject, singleFeedObservable)
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Feed>>() {
                            @Override
                            public void onNext(Tuple2<Integer, Feed> integerFeedTuple2) {
                                Feed feed = integerFeedTuple2.getB();

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, feed.getTitle());

                                // The share text is the feed link when it is non-empty, otherwise
                                // the first image's URL string. With neither, only the subject is
                                // sent.
                                if ((feed.getLink() != null) && !feed.getLink().toString().isEmpty()) {
                                    intent.putExtra(Intent.EXTRA_TEXT, "" + feed.getLink());
                                } else if ((feed.getImages() != null) && !feed.getImages().isEmpty()) {
                                    intent.putExtra(Intent.EXTRA_TEXT, "" + feed.getImages().get(0).getUrlString());
                                }

                                startActivity(Intent.createChooser(intent, "Share via"));
                            }
                        }));
    }

}
