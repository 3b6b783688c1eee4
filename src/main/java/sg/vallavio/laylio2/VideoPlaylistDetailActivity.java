/*
 * Hosts the detail fragment for one video playlist chosen by id. onCreate copies the grandparent
 * and playlist ids from the intent, and getChildFragment forwards them to the fragment. Every data
 * getter delegates to an ObservableHelper created in onStart. onResume loads all video playlists
 * from the content provider, picks the selected one, loads its app bar image and records a detail
 * view.
 */
package sg.vallavio.laylio2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.NonNullFilter;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.contentFragments.videos.VideoPlaylistDetailFragment;
import sg.vallavio.laylio2.helpers.ObservableHelper;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.utils.ImageSelector;

public class VideoPlaylistDetailActivity extends DetailFragmentContainer {

    private String grandparentId;
    private String selectedVideoPlaylistId;

    /**
     * Created in onStart; the getters below delegate to it, so they work only after onStart has
     * run.
     */
    private ObservableHelper observableHelper;

    @Override
    public Observable<Map<String,OblenoZones>> getOblenoZonesObservable() {
        return observableHelper.getOblenoZonesObservable();
    }

    @Override
    public Fragment getChildFragment() {
        // Ids are passed under the same keys they arrived with in the intent.
        VideoPlaylistDetailFragment fragment = new VideoPlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_item_grandparent_id", grandparentId);
        bundle.putString("selected_item", selectedVideoPlaylistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Observable<Map<String,PlayQueue>> getPlayQueuesObservable() {
        return observableHelper.getPlayQueuesObservable();
    }

    @Override
    public Observable<Map<String,List<Playlist>>> getPlaylistsObservable() {
        return observableHelper.getPlaylistsObservable();
    }

    @Override
    public Observable<Product> getProductObservable() {
        return observableHelper.getProductObservable();
    }

    @Override
    public Observable<Map<String,List<Programme>>> getProgrammesObservable() {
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
        // Missing extras leave the ids null, and then findSelectedPlaylist finds no match.
        if (getIntent() != null) {
            grandparentId = getIntent().getStringExtra("selected_item_grandparent_id");
            selectedVideoPlaylistId = getIntent().getStringExtra("selected_item");
        }
        setTitle("");
        getToolbar().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume(){
        super.onResume();

        final String authority = getString(R.string.contentprovider_authority);
        // findSelectedPlaylist returns null when no playlist matches; NonNullFilter drops that
        // value, so onNext runs only for a found playlist.
        addSubscriptions(new VideoPlaylistsObservable(authority)
                .create(getApplicationContext(),getSupportLoaderManager())
                .map(videoplaylists -> findSelectedPlaylist(videoplaylists))
                .filter(new NonNullFilter<VideoPlaylist>())
                .subscribe(new CrashlyticsLoggingSubscriber<VideoPlaylist>() {
                    @Override
                    public void onNext(VideoPlaylist videoPlaylist) {

                        // The first video's image, if there is a video, is the fallback picture.
                        List<Video> videos = videoPlaylist.getVideos();
                        // A null or empty video list leaves no first video, and the fallback then
                        // uses only the playlist's own image.
                        Video video = videos == null || videos.isEmpty() ? null : videos.get(0);
                        // The fallback choice between the playlist image and the first video's
                        // image is passed to getDisplayImageString along with the playlist's image
                        // set and the arguments 16 and 9.
                        final String backImgUrl = ImageSelector
                                .getDisplayImageString(videoPlaylist.getImages(),16,9,
                                        ImageSelector.selectPlaylistDisplayImage(videoPlaylist.getImage(), video == null ? null : video.getImage_url()));

                        Picasso.get()
                                .load(backImgUrl)
                                .into(getAppBarImage());
                        // A view is tracked on every emission, so each reload of the playlists
                        // records it again.
                        getTracker().trackVideoPlaylistDetailView(grandparentId,videoPlaylist.getTitle(),videoPlaylist.getId(),"");
                    }
                })
        );

    }

    @Override
    protected void onStart(){
        // Built before super.onStart so the helper exists if the base class's start code requests
        // an observable.
        observableHelper = new ObservableHelper(getApplicationContext(),getSupportLoaderManager());
        super.onStart();
    }

    /**
     * Routes a loaded bitmap by its shape between two image views.
     */
    private class AppBarImageTarget implements Target {

        private ImageView appBarImg;
        private ImageView appBarWrapImg;

        public AppBarImageTarget(ImageView appBarImg, ImageView appBarWrapImg) {
            this.appBarImg = appBarImg;
            this.appBarWrapImg = appBarWrapImg;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            // Square or landscape goes to appBarImg and portrait to appBarWrapImg; e.g. 800x600
            // goes to appBarImg and 600x800 to appBarWrapImg.
            if (bitmap.getWidth()==bitmap.getHeight() || bitmap.getWidth() > bitmap.getHeight()) {
                appBarImg.setImageBitmap(bitmap);
            }else{
                appBarWrapImg.setImageBitmap(bitmap);
            }
        }

        /**
         * A failed load leaves both views untouched.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Scans every category's list in map order and returns the first playlist whose id equals the
     * selected id, or null if none does.
     */
    private VideoPlaylist findSelectedPlaylist(Map<String,List<VideoPlaylist>> map){
        for(Map.Entry<String,List<VideoPlaylist>>entry : map.entrySet()){
            for (VideoPlaylist playlist: entry.getValue()) {
                if (playlist.getId().equals(selectedVideoPlaylistId)){
                    return playlist;
                }
            }
        }
        return null;
    }
}
