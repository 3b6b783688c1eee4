/*
 * Hosts the fragment that lists video playlists for the category named in the intent. The category
 * passes from the intent to the fragment in getChildFragment. The data getters delegate to an
 * ObservableHelper built in onStart. The toolbar menu is rebuilt with sharing hidden and the
 * camera item shown only when the use_camera resource is true.
 */
package sg.vallavio.laylio2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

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
import sg.vallavio.laylio2.contentFragments.videos.VideoPlaylistFragment;
import sg.vallavio.laylio2.helpers.ObservableHelper;

public class VideoPlaylistsActivity extends DetailFragmentContainer {
    /**
     * Starts empty, but is replaced by the intent extra, which may be null, whenever an intent
     * exists.
     */
    private String selectedCategory="";

    /**
     * Set in onStart; each getter below relies on it being set.
     */
    private ObservableHelper helper;

    @Override
    public Observable<Map<String,OblenoZones>> getOblenoZonesObservable() {
        return helper.getOblenoZonesObservable();
    }

    @Override
    public Fragment getChildFragment() {

        VideoPlaylistFragment fragment = new VideoPlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_category",selectedCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Observable<Map<String,PlayQueue>> getPlayQueuesObservable() {
        return helper.getPlayQueuesObservable();
    }

    @Override
    public Observable<Map<String,List<Playlist>>> getPlaylistsObservable() {
        return helper.getPlaylistsObservable();
    }

    @Override
    public Observable<Product> getProductObservable() {
        return helper.getProductObservable();
    }

    @Override
    public Observable<Map<String,List<Programme>>> getProgrammesObservable() {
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


        if (getIntent() != null){
            selectedCategory = getIntent().getStringExtra("selected_category");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // hide sharing; the camera item follows the use_camera setting
        if (getToolbar().getMenu()!=null)
            getToolbar().getMenu().clear();
        // The menu is cleared first so that repeated calls do not stack duplicate items.
        getToolbar().inflateMenu(R.menu.detail_content_menu);
        // Share is both hidden and disabled so it can be neither seen nor triggered.
        MenuItem share = getToolbar().getMenu().findItem(R.id.share_content_item);
        if (share != null) {
            share.setVisible(false);
            share.setEnabled(false);
        }

        boolean useCamera = getResources().getBoolean(R.bool.use_camera);

        MenuItem cameraItem = getToolbar().getMenu().findItem(R.id.action_camera);

        if (cameraItem != null) {
            // The camera item's visibility and enabled state both follow the use_camera flag.
            if (useCamera) {
                cameraItem.setVisible(true);
                cameraItem.setEnabled(true);
            }
            else {
                cameraItem.setVisible(false);
                cameraItem.setEnabled(false);
            }
        }
        // Returning true lets the menu be displayed.
        return true;

    }



    @Override
    protected void onStart(){
        // Created before super.onStart so the helper exists if the base class's start code
        // requests an observable.
        helper = new ObservableHelper(getApplicationContext(),getSupportLoaderManager());
        super.onStart();
    }


}
