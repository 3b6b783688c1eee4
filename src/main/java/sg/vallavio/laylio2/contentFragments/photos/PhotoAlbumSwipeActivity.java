/*
 * Hosts the photo swipe fragment as a detail activity with the app bar and background image
 * hidden. Every data getter forwards to an ObservableHelper built in onStart from the application
 * context and this activity's loader manager. The getters therefore depend on onStart having run,
 * and the helper is built before super.onStart().
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.helpers.ObservableHelper;

public class PhotoAlbumSwipeActivity extends DetailFragmentContainer {

    private ObservableHelper helper;

    @Override
    public Fragment getChildFragment() {
        // Returns a new swipe fragment on each call.
        return new PhotoAlbumSwipeFragment();
    }

    @Override
    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return helper.getOblenoZonesObservable();
    }

    @Override
    public Observable<Map<String, PlayQueue>> getPlayQueuesObservable() {
        return helper.getPlayQueuesObservable();
    }

    @Override
    public Observable<Map<String, List<Playlist>>> getPlaylistsObservable() {
        return helper.getPlaylistsObservable();
    }

    @Override
    public Observable<Product> getProductObservable() {
        return helper.getProductObservable();
    }

    @Override
    public Observable<Map<String, List<Programme>>> getProgrammesObservable() {
        return helper.getProgrammesObservable();
    }

    @Override
    public Observable<List<Station>> getStationsObservable() {
        return helper.getStationsObservable();
    }

    @Override
    public Observable<UserProfile> getUserProfileObservable() {
        return helper.getUserProfileObservable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views come from the superclass; GONE also removes the space they would take in the
        // layout.
        getAppBarLayout().setVisibility(View.GONE);
        getBackgroundImageView().setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // A new helper is built on every start and replaces the one from the previous start.
        helper = new ObservableHelper(getApplicationContext(), LoaderManager.getInstance(this));

        super.onStart();
    }
}
