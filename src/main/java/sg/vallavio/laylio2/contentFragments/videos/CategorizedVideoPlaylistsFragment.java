/*
 * Lists the video playlists grouped by category, one row per category, and tracks which playlist
 * is tapped. The factory given to the base class turns each category's list into a row.
 * getContentObservable supplies the category map, filtered by the search text when the search
 * whitelist allows it. The two intent methods choose the activity for a category's full list and
 * for a single playlist. onResume must build the playlists observable before it calls
 * super.onResume().
 */
package sg.vallavio.laylio2.contentFragments.videos;

import android.content.Intent;

import androidx.loader.app.LoaderManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio2.ContentListItemTypeFactory;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInMap;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.TwinImagesContentListItem;
import sg.vallavio.laylio2.VideoPlaylistDetailActivity;
import sg.vallavio.laylio2.VideoPlaylistsActivity;
import sg.vallavio.laylio2.contentFragments.CategorizedContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.utils.ImageSelector;

/**
 * Video playlists by category: a category with one playlist shows it wide, one with more shows its
 * first two side by side. "More" opens the category's list, a tap the playlist.
 */
public class CategorizedVideoPlaylistsFragment extends CategorizedContentListFragment<VideoPlaylist> {

    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;

    public CategorizedVideoPlaylistsFragment() {
        super(new ContentListItemTypeFactory<VideoPlaylist>() {
            @Override
            public ContentListItemType create(List<VideoPlaylist> items) {
                // An empty category gives no row.
                if (items.isEmpty()) {
                    return null;
                }
                // Reached only with exactly one playlist, which gets a wide 750 by 422 image.
                if (items.size() < 2) {
                    VideoPlaylist item = items.get(0);
                    return new SingleImageContentListItem(item.getId(),
                            ImageSelector.getDisplayImageURL(item.getImages(), 750, 422, VideoPlaylistFragment.getPlaylistImage(item)),
                            item.getTitle(), "");
                }
                // With two or more playlists, only the first two are shown, each at 100 by 100.
                // The rest are reached through the category's list.
                VideoPlaylist item1 = items.get(0);
                VideoPlaylist item2 = items.get(1);
                ContentListItem contentListItem1 = new ContentListItem(item1.getId(),
                        ImageSelector.getDisplayImageURL(item1.getImages(), 100, 100, VideoPlaylistFragment.getPlaylistImage(item1)),
                        item1.getTitle(), "");
                ContentListItem contentListItem2 = new ContentListItem(item2.getId(),
                        ImageSelector.getDisplayImageURL(item2.getImages(), 100, 100, VideoPlaylistFragment.getPlaylistImage(item2)),
                        item2.getTitle(), "");
                return new TwinImagesContentListItem(contentListItem1, contentListItem2);
            }
        });
    }

    @Override
    protected Intent getContentActivityIntent() {
        return new Intent(getActivity(), VideoPlaylistsActivity.class);
    }

    @Override
    protected Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        // Search filtering applies only when "videoplaylists" is in the search whitelist.
        if (Arrays.asList(getResources().getStringArray(R.array.search_whitelist)).contains("videoplaylists")) {
            // Nothing is emitted until both the search filter and the playlists have emitted at
            // least once.
            return Observable.combineLatest(getSearchFilterObservable(), videoPlaylistsObservable, new SearchFilterInMap<VideoPlaylist>());
        }
        return videoPlaylistsObservable;
    }

    @Override
    protected Intent getDetailActivityIntent() {
        return new Intent(getActivity(), VideoPlaylistDetailActivity.class);
    }

    @Override
    public void onResume() {
        // Set before super.onResume(), which reads it through getContentObservable().
        videoPlaylistsObservable = new VideoPlaylistsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), LoaderManager.getInstance(this));

        super.onResume();

        // Each tapped playlist is tracked with the station it was opened for.
        addSubscription(ObservableOps.mergeWithLatest(getClickTrackingSubject(), getSelectedStationObs())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, Station>>() {
                    @Override
                    public void onNext(Tuple2<String, Station> clickAndStation) {
                        // An empty click id names no playlist to report, so nothing is tracked for
                        // it.
                        if (clickAndStation.getA().isEmpty()) {
                            return;
                        }
                        // Without a selected station, the product id string is used as the
                        // section.
                        String section = clickAndStation.getB() != null ? clickAndStation.getB().getId() : getString(R.string.product_id);
                        getTracker().trackVideoPlaylistClick(section, clickAndStation.getA());
                    }
                }));
    }
}
