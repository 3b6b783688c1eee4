/*
 * Shows one audio playlist and lets the user play, stop and download its entries. onCreate reads
 * the ids from the arguments, and onCreateView attaches a PlaylistDetailAdapter to the list.
 * onResume joins the playlist, the station colour, download changes and the playing key into rows,
 * and rebuilds the whole list on each change. Row taps go to the shared PlaylistItemPlayer,
 * download taps go to the shared PodcastDownloadManager, and the rows' ripple colour follows the
 * selected station. The headerItem field carries the header's expanded state from one rebuild to
 * the next.
 */
package sg.vallavio.laylio2.contentFragments.playlists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.CurrentStationFunc;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.downloadManagement.DownloadSign;
import sg.vallavio.laylio2.downloadManagement.PodcastDownloadManager;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.tracking.AbstractTracker;

/**
 * One audio playlist (arguments "selected_item_grandparent_id", its parent, and "selected_item"):
 * a header with its title and description, then a row per entry with its duration, the equalizer
 * while it plays and its download state. A tap on a row plays the entry (its downloaded file when
 * there is one) or stops it; the download button downloads it.
 */
public class PlaylistDetailFragment extends FragmentWithSubscriptions {

    private RecyclerView playlistDetailList;
    private PlaylistDetailAdapter adapter;
    private AbstractTracker tracker;
    private String grandparentId;
    private String selectedPlaylistId;
    private DetailListHeaderItem headerItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Made on attach so the tap handlers registered in onResume can track plays and stops.
        tracker = new TrackerFactory().getTracker(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null and are passed to selectById as null.
        if (getArguments() != null) {
            grandparentId = getArguments().getString("selected_item_grandparent_id");
            selectedPlaylistId = getArguments().getString("selected_item");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_detail_layout, container, false);
        playlistDetailList = view.findViewById(R.id.playlist_detail_list);
        // The adapter lives as long as the view, and onResume subscribes to its tap streams each
        // time it runs.
        adapter = new PlaylistDetailAdapter(getContext());
        // A one-column grid lays each row out at the list's full width.
        playlistDetailList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        playlistDetailList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BasePlayerActivity, since it supplies the station list and the
        // selected item.
        BasePlayerActivity activity = (BasePlayerActivity) getActivity();
        Observable<List<Station>> stationsObs = activity.getStationsObservable();
        Observable<SelectedItem> selectedItemObs = activity.getSelectedItemHelper().getSelectedItemObservable();
        final PodcastDownloadManager downloadManager = PodcastDownloadManager.getInstance(getContext());
        // Both are shared instances, so playback and downloads outlive this screen, and the
        // playing key is known again when the screen comes back.
        final PlaylistItemPlayer player = PlaylistItemPlayer.getInstance();

        Observable<Playlist> playlistObs = new PlaylistsObservable(getString(R.string.contentprovider_authority))
                .selectById(grandparentId, selectedPlaylistId, getContext(), LoaderManager.getInstance(this));
        // The rows are tinted in the selected station's colour.
        Observable<Integer> colorObs = Observable.combineLatest(stationsObs, selectedItemObs, new PairUp<List<Station>, SelectedItem>())
                .map(new CurrentStationFunc())
                .map(station -> new ColorUtil().getColorIntegerFromStation(station));

        // Built again whenever the playlist, the colour, a download or the playing entry changes.
        addSubscription(Observable.combineLatest(playlistObs, colorObs, downloadManager.getDownloadChangesObs(), player.getPlayingItemObs(),
                (playlist, color, downloadChange, playingItemKey) -> toListItems(playlist, color, playingItemKey, downloadManager))
                .subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItemType>>() {
                    @Override
                    public void onNext(List<ContentListItemType> items) {
                        // combineLatest emits only once each of its four sources has emitted. The
                        // download change value itself is unused: it only triggers a rebuild, in
                        // which toListItems asks the manager for each entry's current sign.
                        adapter.setItems(items);
                    }
                }));

        addSubscription(adapter.getItemClickObs().subscribe(new CrashlyticsLoggingSubscriber<PlaylistDetailListItem>() {
            @Override
            public void onNext(PlaylistDetailListItem item) {
                PlaylistItem playlistItem = item.getPlaylistItemTuple().getB();
                // isPlaying was fixed when the rows were built, from the player's key at that
                // time.
                if (item.isPlaying()) {
                    player.stop();
                    tracker.trackPlaylistItemStop(playlistItem.getTitle());
                    return;
                }
                String url = playlistItem.getUrlString();
                // An entry without a URL can be neither played nor looked up among downloads.
                if (url == null || url.isEmpty()) {
                    Toast.makeText(getContext(), R.string.playlist_item_not_playable_msg, Toast.LENGTH_LONG).show();
                    return;
                }
                // A downloaded copy is played in preference to the URL; null means no file is
                // stored for this URL.
                File downloaded = downloadManager.getDownloadedFile(url);
                // The key passed is the tuple's first value, the same string toListItems built.
                // When the player reports that key, the matching row gets isPlaying set, and the
                // next tap on that row stops playback.
                player.play(getContext(), item.getPlaylistItemTuple().getA(), downloaded != null ? downloaded.getAbsolutePath() : url);
                tracker.trackPodcastPlayed(playlistItem.getTitle());
            }
        }));

        addSubscription(adapter.getDownloadClickObs().subscribe(new CrashlyticsLoggingSubscriber<PlaylistDetailListItem>() {
            @Override
            public void onNext(PlaylistDetailListItem item) {
                // Taps while a download runs, or after it has finished, do nothing, so this
                // handler never asks to download the same entry twice.
                if (item.getDownloadSign() == DownloadSign.NOT_DOWNLOAD) {
                    PlaylistItem playlistItem = item.getPlaylistItemTuple().getB();
                    downloadManager.download(playlistItem.getUrlString(), playlistItem.getTitle());
                }
            }
        }));

        // Pairs the selected item with the stations, in the opposite order from colorObs, for the
        // subscriber that sets the adapter's ripple colour.
        addSubscription(Observable.combineLatest(selectedItemObs, stationsObs, new PairUp())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));
    }

    /**
     * The header, then one row per entry. An entry is known by its playlist's id and its position
     * ("playlist-morning/0"), which is what the player reports as playing.
     */
    private List<ContentListItemType> toListItems(Playlist playlist, int color, String playingItemKey,
                                                  PodcastDownloadManager downloadManager) {
        List<ContentListItemType> items = new ArrayList<>();
        DetailListHeaderItem header = new DetailListHeaderItem(playlist.getTitle(), playlist.getDescription(), color);
        // Each rebuild makes a new header. The adapter's more/less tap flips the flag on the
        // header it was bound to, which is the one kept in headerItem. Copying that flag keeps an
        // expanded description expanded when a download or playback change causes a rebuild.
        header.setExpanded(headerItem != null && headerItem.isExpanded());
        headerItem = header;
        items.add(header);

        // A playlist without items yields only the header row.
        List<PlaylistItem> playlistItems = playlist.getItems() != null ? playlist.getItems() : new ArrayList<PlaylistItem>();
        for (int i = 0; i < playlistItems.size(); i++) {
            PlaylistItem playlistItem = playlistItems.get(i);
            // Keys depend on position, so if the playlist's order changes, the playing mark and
            // the expanded state move to whichever entry takes that position. For example, with
            // playlist id x the third entry's key is x/2.
            String key = playlist.getId() + "/" + i;
            // isPlaying is true only for the entry whose key equals the player's. While nothing
            // plays the player reports an empty string, and since every key contains a slash, that
            // matches no key.
            items.add(new PlaylistDetailListItem(new Tuple2<>(key, playlistItem), key.equals(playingItemKey),
                    downloadManager.getDownloadSign(playlistItem.getUrlString()), color, playlist));
        }
        return items;
    }
}
