/*
 * Feeds photo albums into the shared multiplexer screen and supplies the fragments for its
 * simple-list, category and detail views. On each resume it builds the album source from the
 * content provider, lets the superclass resume, and then records a screen-open event and a view
 * event for every tracking package. contentObservable turns the album map and the selected item
 * into one list. It joins a search filter onto that list only when the search whitelist resource
 * names "photoalbums".
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInList;
import sg.vallavio.laylio2.SearchFilterWithResults;
import sg.vallavio.laylio2.contentFragments.MultiplexerFragment;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackingPackage;
import sg.vallavio.laylio2.utils.CategoryHelper;
import sg.vallavio.laylio2.utils.CommonObservableOps;

public class PhotoAlbumMultiplexerFragment extends MultiplexerFragment<PhotoAlbum> {
    private Observable<Map<String, List<PhotoAlbum>>> photoAlbumsObs;
    private BehaviorSubject<SearchFilterWithResults<PhotoAlbum>> searchMatchedContentSubject;

    @Override
    public Map<String, List<PhotoAlbum>> categorizeItems(List<PhotoAlbum> items) {
        return CategoryHelper.categorizeAlbums(items);
    }

    @Override
    public Fragment categorizedFragment() {
        return new CategorizedPhotoAlbumsFragment();
    }

    @Override
    public Observable<List<PhotoAlbum>> contentObservable() {
        // photoAlbumsObs is assigned only in onResume, so before the first resume it is still null
        // here.
        Observable<List<PhotoAlbum>> baseObs = CommonObservableOps.toSingleListContentObs(
                getString(R.string.product_id),
                photoAlbumsObs,
                getSelectedItemHelper().getSelectedItemObservable()
        );

        List<String> searchWhitelist = Arrays.asList(getResources().getStringArray(R.array.search_whitelist));

        if (searchWhitelist.contains("photoalbums")) {
            // combineLatest emits nothing until both the search filter and the album list have
            // emitted once; after that it filters again whenever either one changes.
            return Observable.combineLatest(getSearchFilterObservable(), baseObs, new SearchFilterInList());
        }

        return baseObs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchMatchedContentSubject = BehaviorSubject.create((SearchFilterWithResults<PhotoAlbum>) null);
    }

    @Override
    public void onResume() {
        // Built before super.onResume(), so the album source already exists when the superclass
        // resumes; it is rebuilt on every resume with this fragment's loader manager.
        photoAlbumsObs = new PhotoAlbumsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), LoaderManager.getInstance(this));

        super.onResume();

        addSubscription(
                getTrackingPackageObs().subscribe(new CrashlyticsLoggingSubscriber<TrackingPackage<PhotoAlbum>>() {
                    @Override
                    public void onNext(TrackingPackage<PhotoAlbum> trackingPackage) {
                        // Each package records two events in order: the screen opening, then a
                        // view carrying the package's station id and name, so the station must be
                        // non-null.
                        getTracker().trackPhotoAlbumOpenScreen();
                        Station station = trackingPackage.getStation();
                        getTracker().trackPhotoAlbumView(station.getId(), station.getName());
                    }
                }));
    }

    @Override
    public Fragment simpleListFragment() {
        return new PhotoAlbumsFragment();
    }

    @Override
    public Fragment detailListFragment(String grandparentId, PhotoAlbum item) {
        // the grandparent of a photo album is its station

        Fragment fragment = new PhotoAlbumDetailFragment();
        Bundle args = new Bundle();
        // The station id, album id and album title are passed as string arguments under these
        // keys.
        args.putString("selected_item_grandparent_id", grandparentId);
        args.putString("selected_item", item.getId());
        args.putString("selected_photo_album_title", item.getTitle());
        fragment.setArguments(args);
        return fragment;
    }
}
