/*
 * Fills in the hooks of ContentListFragment for video playlists. onResume sets up the playlist map
 * stream and the selected-item helper before handing over to the base class. getContentObservable
 * narrows that map to a single list by product and selection, and joins it with the search filter
 * when the whitelist allows. contentToContentListItem drops the playlists outside the argument's
 * category and makes a titled image row for each remaining one. getDetailActivity turns a tapped
 * row into an intent for the playlist detail screen.
 */
package sg.vallavio.laylio2.contentFragments.videos;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInList;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.VideoPlaylistDetailActivity;
import sg.vallavio.laylio2.contentFragments.ContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.laylio2.utils.ImageSelector;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * The video playlists of the selected station (and the product) in a two-column grid, narrowed to
 * the category in the argument "selected_category" when there is one. A tap opens the playlist.
 */
public class VideoPlaylistFragment extends ContentListFragment<VideoPlaylist> {

    /**
     * Made anew in each onResume and null until the first one, so the content getters need
     * onResume to have run.
     */
    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;
    private SelectedItemHelper selectedItemHelper;
    /**
     * From the argument "selected_category"; null keeps every playlist.
     */
    private String category;

    /**
     * The playlist's own image, else its first video's; null when it has neither.
     */
    static URL getPlaylistImage(VideoPlaylist videoPlaylist) {
        // For example, a playlist without its own image whose videos are [a, b] takes a's image,
        // which may itself be null.
        if (videoPlaylist.getImageUrl() != null) {
            return videoPlaylist.getImageUrl();
        }
        List<Video> videos = videoPlaylist.getVideos();
        return videos == null || videos.isEmpty() ? null : videos.get(0).getImageUrl();
    }

    /**
     * A null or empty category keeps every playlist. "others" selects the playlists without
     * categories; any other name matches case-insensitively, each playlist at most once.
     */
    private List<VideoPlaylist> getVideoPlaylistsForCategory(String category, List<VideoPlaylist> videoPlaylists) {
        if (category == null || category.isEmpty()) {
            return videoPlaylists;
        }
        List<VideoPlaylist> result = new ArrayList<>();
        for (VideoPlaylist videoPlaylist : videoPlaylists) {
            String[] categories = videoPlaylist.getCategories();
            if (categories == null || categories.length == 0) {
                // This is an exact comparison, unlike the named match below: "Others" selects no
                // uncategorized playlist, yet it still matches playlists tagged "others" in any
                // case.
                if (category.equals("others")) {
                    result.add(videoPlaylist);
                }
                continue;
            }
            for (String currentCategory : categories) {
                if (category.equalsIgnoreCase(currentCategory)) {
                    result.add(videoPlaylist);
                    // The break keeps a playlist that lists the category twice, such as ["News",
                    // "news"], from being added twice.
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public List<ContentListItemType> contentToContentListItem(List<VideoPlaylist> input) {
        List<ContentListItemType> result = new ArrayList<>();
        for (VideoPlaylist videoPlaylist : getVideoPlaylistsForCategory(category, input)) {
            // ImageSelector gets the playlist's image set, a 100 by 100 size and
            // getPlaylistImage's URL; the row's description stays empty.
            result.add(new SingleImageContentListItem(videoPlaylist.getId(),
                    ImageSelector.getDisplayImageURL(videoPlaylist.getImages(), 100, 100, getPlaylistImage(videoPlaylist)),
                    videoPlaylist.getTitle(),
                    ""));
        }
        return result;
    }

    @Override
    public Observable<Map<String, List<VideoPlaylist>>> getContentMapObservable() {
        // Null if called before onResume.
        return videoPlaylistsObservable;
    }

    @Override
    public Observable<List<VideoPlaylist>> getContentObservable() {
        // Narrows the map to a single list using the product id and the selected item.
        Observable<List<VideoPlaylist>> observable = CommonObservableOps.toSingleListContentObs(
                getString(R.string.product_id),
                videoPlaylistsObservable,
                selectedItemHelper.getSelectedItemObservable());

        // Search filtering is added only when "videoplaylists" is in the search whitelist.
        if (Arrays.asList(getResources().getStringArray(R.array.search_whitelist)).contains("videoplaylists")) {
            // combineLatest re-emits when either the filter or the list changes, once both have
            // emitted at least once.
            return Observable.combineLatest(getSearchFilterObs(), observable, new SearchFilterInList<VideoPlaylist>());
        }
        return observable;
    }

    @Override
    protected Intent getDetailActivity(Station station, SingleImageContentListItem item) {
        // With no selected station the playlist is looked for under the product.
        String grandparentId = station != null ? station.getId() : getString(R.string.product_id);
        // Tracks with the same grandparent id that the intent carries.
        getTracker().trackVideoPlaylistClick(grandparentId, item.getId());

        Intent intent = new Intent(getActivity(), VideoPlaylistDetailActivity.class);
        intent.putExtra("selected_item_grandparent_id", grandparentId);
        intent.putExtra("selected_item", item.getId());
        intent.putExtra("selected_photo_album_title", item.getTitle());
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
        // Both fields are set before super.onResume(), which subscribes to the content streams.
        selectedItemHelper = ((BasePlayerActivity) getActivity()).getSelectedItemHelper();
        videoPlaylistsObservable = new VideoPlaylistsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), LoaderManager.getInstance(this));
        super.onResume();
    }

    @Override
    protected int getDisplayColumnCount() {
        return 2;
    }
}
