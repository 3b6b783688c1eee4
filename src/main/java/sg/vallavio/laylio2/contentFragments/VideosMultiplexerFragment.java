/*
 * Plugs video playlists into the MultiplexerFragment base class. It supplies the content stream,
 * the grouping of playlists into categories, and the fragments used for the simple list, the
 * categorized list and the detail view. Content comes from a loader-backed playlists source,
 * narrowed by product id and the selected item, and joined with the search filter when the
 * resource whitelist names video playlists. onResume creates that source, then calls the base
 * resume and subscribes to the tracking package stream.
 */
package sg.vallavio.laylio2.contentFragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInList;
import sg.vallavio.laylio2.contentFragments.videos.CategorizedVideoPlaylistsFragment;
import sg.vallavio.laylio2.contentFragments.videos.VideoPlaylistDetailFragment;
import sg.vallavio.laylio2.contentFragments.videos.VideoPlaylistFragment;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackingPackage;
import sg.vallavio.laylio2.utils.CommonObservableOps;

public class VideosMultiplexerFragment extends MultiplexerFragment<VideoPlaylist> {

    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObs;

    //**************optional abstract implementations*****************

    /**
     * @return the mapping of category to video playlists.
     */
    @Override
    public Map<String, List<VideoPlaylist>> categorizeItems(List<VideoPlaylist> inputVideoPlaylists) {
        // A LinkedHashMap keeps categories in the order they are first met; put on a key already
        // present keeps its position.
        Map<String, List<VideoPlaylist>> categorizedVideoPlaylistsMap = new LinkedHashMap<>();

        // store the category list
        // to preserve order, first add all categories
        for (VideoPlaylist videoPlaylist : inputVideoPlaylists) {
            if (videoPlaylist.getCategories() == null) {
                continue;
            } else if (videoPlaylist.getCategories().length == 0) {
                // no cat specified, disregard
                continue;
            } // end if

            // get which category this video playlist belongs to
            String [] categories = videoPlaylist.getCategories();
            for (String category : categories) {
                // initialize the pair
                categorizedVideoPlaylistsMap.put(category, new ArrayList<VideoPlaylist>());
            } // end for
        } // end for
        // "others" goes last unless a playlist already named it as a category; then the key keeps
        // its earlier position and gets a fresh empty list.
        categorizedVideoPlaylistsMap.put("others", new ArrayList<VideoPlaylist>());

        // iterate through all categories
        for (Map.Entry<String, List<VideoPlaylist>> category : categorizedVideoPlaylistsMap.entrySet()) {
            for (VideoPlaylist videoPlaylist : inputVideoPlaylists) {
                if (videoPlaylist.getCategories() == null || videoPlaylist.getCategories().length == 0) {
                    // uncategorized playlists are added to "others" only once
                    if (category.getKey().equals("others")) {
                        categorizedVideoPlaylistsMap.get("others").add(videoPlaylist);
                    }
                } else {
                    // get which category this video playlist belongs to
                    String[] categories = videoPlaylist.getCategories();
                    List<String> categoryList = Arrays.asList(categories);
                    // contains() is checked once for each key, so a category repeated in one
                    // playlist's array still adds that playlist only once.
                    if (categoryList.contains(category.getKey())) {
                        categorizedVideoPlaylistsMap.get(category.getKey()).add(videoPlaylist);
                    } // end if
                } // end if
            } // end for

            // don't display empty categories
            if (category.getValue().isEmpty()) {
                categorizedVideoPlaylistsMap.remove(category.getKey());
            }
        }

        return categorizedVideoPlaylistsMap;
    }

    @Override
    public Fragment categorizedFragment() {
        return new CategorizedVideoPlaylistsFragment();
    }

    @Override
    public Observable<List<VideoPlaylist>> contentObservable() {

        // video playlists
        Observable<List<VideoPlaylist>> midObs = CommonObservableOps.toSingleListContentObs(
                getString(R.string.product_id),
                videoPlaylistsObs,
                getSelectedItemHelper().getSelectedItemObservable()
        );

        // if this is in whitelist, combine with the search filter
        List<String> whitelist = Arrays.asList(getResources().getStringArray(R.array.search_whitelist));
        // The search filter is only combined in when the search_whitelist array contains
        // "videoplaylists"; combineLatest then waits until both the filter and the content have
        // emitted.
        if (whitelist.contains("videoplaylists")) {
            Observable<String> filterObs = getSearchFilterObservable();
            midObs = Observable.combineLatest(filterObs, midObs, new SearchFilterInList());
        }

        return midObs;
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    //**************ON RESUME FUNCTION*****************

    @Override
    public void onResume() {

        // create video playlists observable
        videoPlaylistsObs = new VideoPlaylistsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), LoaderManager.getInstance(this));

        // contentObservable() reads videoPlaylistsObs, so the field is assigned before
        // super.onResume() rather than after it.
        super.onResume();

        // tracking
        addSubscription(
                getTrackingPackageObs().subscribe(new CrashlyticsLoggingSubscriber<TrackingPackage<VideoPlaylist>>() {
                    @Override
                    public void onNext(TrackingPackage<VideoPlaylist> tp) {
                        // Each tracking package sends two events: the videos screen opening, and
                        // an album view for the package's station.
                        getTracker().trackVideosOpenScreen();
                        tp.getMap();
                        Station station = tp.getStation();
                        getTracker().trackVideoAlbumView(station.getId(), station.getName());
                    }
                })
        );
    }

    //**************end optional abstract implementations*****************

    @Override
    public Fragment simpleListFragment() {
        return new VideoPlaylistFragment();
    }

    @Override
    public Fragment detailListFragment(String categoryId, VideoPlaylist videoPlaylist) {
        Fragment detailFragment = new VideoPlaylistDetailFragment();

        //create bundle here
        Bundle args = new Bundle();
        // The detail fragment reads these keys, and auto-play is turned off for a playlist opened
        // from the list.
        args.putString("selected_item_grandparent_id", categoryId);
        args.putString("selected_item", videoPlaylist.getId());
        args.putBoolean("auto_play_youtube_video", false);
        detailFragment.setArguments(args);

        return detailFragment;
    }
}
