/*
 * Reads its arguments in onCreate, builds an empty one-column list in onCreateView and, in each
 * onResume, wires three RxJava streams into that list. The playlist, looked up by grandparent and
 * playlist id, is combined with the current station, and every new pair rebuilds the rows in the
 * station's colour. Clicks on rows are paired with the playlist to open the tapped video. The
 * selected item and the stations feed the ripple colour. onResume assumes the host is a
 * BasePlayerActivity and that onCreateView has already made the adapter.
 */
package sg.vallavio.laylio2.contentFragments.videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.CurrentStationFunc;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.VideoDetailActivity;
import sg.vallavio.laylio2.contentFragments.CategorizedContentListAdapter;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.playlists.DetailListHeaderItem;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.tracking.AbstractTracker;

/**
 * The videos of one playlist (arguments "selected_item_grandparent_id" and "selected_item"): a
 * header with the playlist's title, then one wide card per video. A tap plays the video in
 * VideoDetailActivity, which gets "auto_play_youtube_video" (true unless the argument says
 * otherwise).
 */
public class VideoPlaylistDetailFragment extends FragmentWithSubscriptions {

    private RecyclerView videoList;
    private CategorizedContentListAdapter adapter;
    private AbstractTracker tracker;
    /**
     * Parent id of the playlist, passed on unchanged to the video screen.
     */
    private String grandparentId;
    private String selectedVideoPlaylistId;
    /**
     * Stays true when there are no arguments or the key is absent.
     */
    private boolean autoPlay = true;
    /**
     * The header row of the last rebuild, or null before the first one; toListItems reads its
     * expanded flag before replacing it.
     */
    private DetailListHeaderItem headerItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Made here, before onResume can run, so that openVideo always finds a tracker.
        tracker = new TrackerFactory().getTracker(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null and autoPlay keeps its default.
        if (getArguments() != null) {
            grandparentId = getArguments().getString("selected_item_grandparent_id");
            selectedVideoPlaylistId = getArguments().getString("selected_item");
            autoPlay = getArguments().getBoolean("auto_play_youtube_video", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_playlist_detail_layout, container, false);
        videoList = view.findViewById(R.id.video_list);
        adapter = new CategorizedContentListAdapter(getContext());
        // A one-column grid lays each row out at the list's full width.
        videoList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        videoList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast fails for any other host activity; the station list and the selected item both
        // come from it.
        BasePlayerActivity activity = (BasePlayerActivity) getActivity();
        Observable<List<Station>> stationsObs = activity.getStationsObservable();
        Observable<SelectedItem> selectedItemObs = activity.getSelectedItemHelper().getSelectedItemObservable();

        final Observable<VideoPlaylist> videoPlaylistObs = new VideoPlaylistsObservable(getString(R.string.contentprovider_authority))
                .selectById(grandparentId, selectedVideoPlaylistId, getContext(), LoaderManager.getInstance(this));
        // combineLatest emits once both streams have emitted, and then on every change of either,
        // so the current station follows both the station list and the selection.
        Observable<Station> currentStationObs = Observable.combineLatest(stationsObs, selectedItemObs,
                new PairUp<List<Station>, SelectedItem>()).map(new CurrentStationFunc());

        // The rows are rebuilt for every new playlist or station; for example, switching stations
        // redraws the header in the new station's colour while the video cards stay the same.
        addSubscription(Observable.combineLatest(videoPlaylistObs, currentStationObs, new PairUp<VideoPlaylist, Station>())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<VideoPlaylist, Station>>() {
                    @Override
                    public void onNext(Tuple2<VideoPlaylist, Station> playlistAndStation) {
                        adapter.setItems(toListItems(playlistAndStation.getA(),
                                new ColorUtil().getColorIntegerFromStation(playlistAndStation.getB())));
                    }
                }));

        // Each click is paired with the playlist, so the position read from a card indexes that
        // playlist's videos.
        addSubscription(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), videoPlaylistObs)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItemType, VideoPlaylist>>() {
                    @Override
                    public void onNext(Tuple2<ContentListItemType, VideoPlaylist> clickAndPlaylist) {
                        // Only the video cards open a video; their id is the video's position.
                        if (clickAndPlaylist.getA() instanceof SingleImageContentListItem) {
                            // Card ids are the indices written by toListItems; for example, the
                            // third video's card has id "2", which parses back to position 2.
                            int position = Integer.parseInt(((SingleImageContentListItem) clickAndPlaylist.getA()).getId());
                            openVideo(clickAndPlaylist.getB(), position);
                        }
                    }
                }));

        // The raw PairUp hands the pair of selection and stations to the ripple subscriber, which
        // acts on the adapter.
        addSubscription(Observable.combineLatest(selectedItemObs, stationsObs, new PairUp())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));
    }

    /**
     * Builds the header first and then one card per video in playlist order, so the video at index
     * i is row i + 1 and its card id is i.
     */
    private List<ContentListItemType> toListItems(VideoPlaylist videoPlaylist, int color) {
        List<ContentListItemType> items = new ArrayList<>();
        // The header keeps its more/less state across updates of the playlist.
        DetailListHeaderItem header = new DetailListHeaderItem(videoPlaylist.getTitle(), null, color);
        // On the first build headerItem is null, so the header starts collapsed.
        header.setExpanded(headerItem != null && headerItem.isExpanded());
        headerItem = header;
        items.add(header);

        // A playlist with no video list yields the header alone.
        List<Video> videos = videoPlaylist.getVideos() != null ? videoPlaylist.getVideos() : new ArrayList<Video>();
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            items.add(new SingleImageContentListItem(String.valueOf(i), video.getImageUrl(), video.getTitle(), video.getDescription()));
        }
        return items;
    }

    private void openVideo(VideoPlaylist videoPlaylist, int position) {
        Video video = videoPlaylist.getVideos().get(position);
        // A video with a null or empty URL only shows the toast; it is neither tracked nor opened.
        if (video.getUrlString() == null || video.getUrlString().isEmpty()) {
            Toast.makeText(getContext(), R.string.video_not_playable_msg, Toast.LENGTH_LONG).show();
            return;
        }
        // Tracking happens only for videos that will actually be opened.
        tracker.trackVideoPlaylistItemClick(video.getId(), videoPlaylist.getId(), videoPlaylist.getTitle());

        Intent intent = new Intent(getContext(), VideoDetailActivity.class);
        intent.putExtra("selected_item_grandparent_id", grandparentId);
        intent.putExtra("selected_item", video.getId());
        intent.putExtra("selected_video_url", video.getUrlString());
        intent.putExtra("selected_video_title", video.getTitle());
        intent.putExtra("selected_video_description", video.getDescription());
        intent.putExtra("selected_videoalbum_title", videoPlaylist.getTitle());
        // Passes on the value read in onCreate, which is true unless the argument says otherwise.
        intent.putExtra("auto_play_youtube_video", autoPlay);
        startActivity(intent);
    }
}
