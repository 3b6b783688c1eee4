/*
 * Hosts a playlist detail screen: it reads the station and playlist ids from the launching intent,
 * passes them to a PlaylistDetailFragment child, and fills the app bar image from the playlist.
 * Every data observable the container asks for comes from an ObservableHelper built in onStart,
 * which the platform runs after onCreate and before onResume.
 */
package sg.vallavio.laylio2.contentFragments.playlists;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.helpers.ObservableHelper;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.utils.ImageSelector;

public class PlaylistDetailActivity extends DetailFragmentContainer {

    /**
     * Both stay null when there is no intent; read in onCreate and reused by getChildFragment and
     * onResume.
     */
    private String grandparentId, selectedPlaylistId;
    /**
     * Created in onStart; the getters below call it and throw NullPointerException if used before
     * onStart has run.
     */
    private ObservableHelper observableHelper;

    @Override
    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return observableHelper.getOblenoZonesObservable();
    }

    @Override
    public Fragment getChildFragment() {
        PlaylistDetailFragment playlistDetailFragment = new PlaylistDetailFragment();
        Bundle bundle = new Bundle();
        // Same extra keys as those read in onCreate, so the child receives the ids unchanged.
        bundle.putString("selected_item_grandparent_id", grandparentId);
        bundle.putString("selected_item", selectedPlaylistId);
        playlistDetailFragment.setArguments(bundle);
        return playlistDetailFragment;
    }

    @Override
    public Observable<Map<String, PlayQueue>> getPlayQueuesObservable() {
        return observableHelper.getPlayQueuesObservable();
    }

    @Override
    public Observable<Map<String, List<Playlist>>> getPlaylistsObservable() {
        return observableHelper.getPlaylistsObservable();
    }

    @Override
    public Observable<Product> getProductObservable() {
        return observableHelper.getProductObservable();
    }

    @Override
    public Observable<Map<String, List<Programme>>> getProgrammesObservable() {
        return observableHelper.getProgrammesObservable();
    }

    @Override
    public Observable<List<Station>> getStationsObservable() {
        return observableHelper.getStationsObservable();
    }

    @Override
    public Observable<UserProfile> getUserProfileObservable() {
        return observableHelper.getUserProfileObservable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            grandparentId = getIntent().getStringExtra("selected_item_grandparent_id");
            selectedPlaylistId = getIntent().getStringExtra("selected_item");
        }
        // An empty title keeps the toolbar free of text while it is still made visible.
        setTitle("");
        getToolbar().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new subscription is registered on every resume; selectById delivers the Playlist
        // matching both ids.
        addSubscriptions(new PlaylistsObservable(getString(R.string.contentprovider_authority)).selectById(grandparentId, selectedPlaylistId, getApplicationContext(), LoaderManager.getInstance(this))
                .subscribe(new CrashlyticsLoggingSubscriber<Playlist>() {
                    @Override
                    public void onNext(Playlist playlist) {

                        // The first item is needed as an image fallback, so a playlist with no
                        // items throws IndexOutOfBoundsException here.
                        PlaylistItem playlistItem = playlist.getItems().get(0);
                        // Chooses between the cover URL and the first item's image, then
                        // getDisplayImageString picks a 16:9 image from the playlist's image set,
                        // using that choice as the default.
                        String imageUrl = ImageSelector.selectPlaylistDisplayImage(playlist.getCoverUrl(), playlistItem.getImage());
                        imageUrl = ImageSelector.getDisplayImageString(playlist.getImages(), 16, 9, imageUrl);
                        Picasso.get().load(imageUrl).into(getAppBarImage());
                        // Records the detail view with station id, title and id; the last argument
                        // is always empty.
                        getTracker().trackPlaylistDetailView(grandparentId, playlist.getTitle(), playlist.getId(), "");
                    }
                }));
    }

    @Override
    protected void onStart() {
        // Built before super.onStart() so the helper exists before any base-class start code runs.
        observableHelper = new ObservableHelper(getApplicationContext(), LoaderManager.getInstance(this));
        super.onStart();
    }

}
