/*
 * Hosts the photo albums list for one category as a detail activity. The category is read from the
 * launching intent in onCreate and passed to each new list fragment as its "selected_category"
 * argument. Every data getter forwards to an ObservableHelper built in onStart before
 * super.onStart(), so none of them may run before the first start. The toolbar menu is rebuilt
 * with the share item hidden and the camera item following a boolean resource.
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.helpers.ObservableHelper;

public class PhotoAlbumsActivity extends DetailFragmentContainer {

    private ObservableHelper helper;
    /**
     * Empty until onCreate; getStringExtra returns null when the intent has no "selected_category"
     * extra, so the field can become null.
     */
    private String selectedCategory = "";

    @Override
    public Fragment getChildFragment() {
        // A new fragment carrying the category that is current when this is called.
        Fragment fragment = new PhotoAlbumsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_category", selectedCategory);
        fragment.setArguments(bundle);
        return fragment;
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

        if (getIntent() != null) {
            selectedCategory = getIntent().getStringExtra("selected_category");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflateMenu adds to the existing items, so clearing first keeps repeated calls from
        // duplicating entries.
        if (getToolbar().getMenu()!=null) {
            getToolbar().getMenu().clear();
        }
        getToolbar().inflateMenu(R.menu.detail_content_menu);

        MenuItem shareMenuItem = getToolbar().getMenu().findItem(R.id.share_content_item);
        if (shareMenuItem != null) {
            // On this screen sharing is neither shown nor selectable.
            shareMenuItem.setVisible(false);
            shareMenuItem.setEnabled(false);
        }

        MenuItem cameraMenuItem = getToolbar().getMenu().findItem(R.id.action_camera);
        if (cameraMenuItem != null) {
            // The use_camera resource decides both visibility and enabled state, so a hidden
            // camera item is also disabled.
            boolean useCamera = getResources().getBoolean(R.bool.use_camera);
            if (useCamera) {
                cameraMenuItem.setVisible(true);
                cameraMenuItem.setEnabled(true);
            } else {
                cameraMenuItem.setVisible(false);
                cameraMenuItem.setEnabled(false);
            }
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    protected void onStart() {
        // Rebuilt on each start with this activity's loader manager, replacing any earlier helper.
        helper = new ObservableHelper(getApplicationContext(), LoaderManager.getInstance(this));

        super.onStart();
    }
}
