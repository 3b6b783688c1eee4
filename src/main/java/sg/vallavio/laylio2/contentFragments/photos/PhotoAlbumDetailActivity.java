/*
 * Hosts PhotoAlbumDetailFragment on a detail screen and fills the app bar for one album. onCreate
 * reads the grandparent and album ids from the intent. onStart builds the ObservableHelper before
 * super.onStart, so the data getters, which all delegate to it, can be called. onResume looks up
 * the album by both ids, loads a 16:9 header image and tracks a detail view. The options menu
 * always hides sharing and shows the camera action per a boolean resource.
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.helpers.ObservableHelper;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.utils.ImageSelector;

public class PhotoAlbumDetailActivity extends DetailFragmentContainer {

    private String grandparentId;
    private String selectedPhotoAlbumId;
    /**
     * The helper is null until onStart, so any getter called before then throws.
     */
    private ObservableHelper helper;

    @Override
    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return helper.getOblenoZonesObservable();
    }

    @Override
    public Fragment getChildFragment() {
        return new PhotoAlbumDetailFragment();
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

        // Without an intent both ids stay null, and onResume passes those nulls on to selectById.
        if (getIntent() != null) {
            grandparentId = getIntent().getStringExtra("selected_item_grandparent_id");
            selectedPhotoAlbumId = getIntent().getStringExtra("selected_item");
        }

        // The title is cleared while the toolbar itself is forced visible.
        setTitle("");
        getToolbar().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so repeated calls do not add duplicate items.
        if (getToolbar().getMenu() != null) {
            getToolbar().getMenu().clear();
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getToolbar().inflateMenu(R.menu.detail_content_menu);
        // Share is hidden and disabled whenever the item exists in the menu.
        MenuItem shareItem = getToolbar().getMenu().findItem(R.id.share_content_item);
        if (shareItem != null) {
            shareItem.setVisible(false);
            shareItem.setEnabled(false);
        }

        MenuItem cameraItem = getToolbar().getMenu().findItem(R.id.action_camera);
        if (cameraItem != null) {
            // The camera action follows the use_camera boolean resource, both for visibility and
            // for being enabled.
            if (getResources().getBoolean(R.bool.use_camera)) {
                cameraItem.setVisible(true);
                cameraItem.setEnabled(true);
            } else {
                cameraItem.setVisible(false);
                cameraItem.setEnabled(false);
            }
        }
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album is looked up with both the grandparent id and the album id, and the
        // subscription is kept through addSubscriptions.
        addSubscriptions(new PhotoAlbumsObservable(getString(R.string.contentprovider_authority)).selectById(grandparentId, selectedPhotoAlbumId, getApplicationContext(), LoaderManager.getInstance(this))
                .subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
                    @Override
                    public void onNext(PhotoAlbum photoAlbum) {
                        List<Photo> photos = photoAlbum.getPhotos();
                        // Asks for a 16:9 image, falling back to the first photo, if the album has
                        // one.
                        String displayImage = ImageSelector.getDisplayImageString(photoAlbum.getImages(), 16, 9, photos.isEmpty() ? null : photos.get(0).getImage());


                        // Picasso loads the chosen image into the app bar's image view.
                        Picasso.get().load(displayImage).into(getAppBarImage());

                        // The tracking call passes the grandparent id, the album's title and id,
                        // and an empty final argument.
                        getTracker().trackPhotoAlbumDetailView(grandparentId, photoAlbum.getTitle(), photoAlbum.getId(), "");
                    }
                }));
    }

    @Override
    protected void onStart() {
        // The helper is created before super.onStart, so any getter that runs during super.onStart
        // already finds it.
        this.helper = new ObservableHelper(getApplicationContext(), LoaderManager.getInstance(this));
        super.onStart();
    }
}
