/*
 * Builds the categorized photo album list. The constructor hands the base class a factory that
 * turns a group of albums into one row. getContentObservable supplies the album map by category
 * and wraps it in search filtering when the search whitelist resource contains "photoalbums". Two
 * intents name the activities for the whole album list and for one album's detail.
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.content.Intent;

import androidx.loader.app.LoaderManager;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.laylio2.ContentListItemTypeFactory;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInMap;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.TwinImagesContentListItem;
import sg.vallavio.laylio2.contentFragments.CategorizedContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.utils.ImageSelector;

public class CategorizedPhotoAlbumsFragment extends CategorizedContentListFragment<PhotoAlbum> {

    public CategorizedPhotoAlbumsFragment() {
        // The factory maps one group of albums to one list row.
        super(new ContentListItemTypeFactory<PhotoAlbum>(){

            @Override
            public ContentListItemType create(List<PhotoAlbum> items) {
                // An empty group skips both branches and yields null.
                if (!items.isEmpty()) {

                    // A lone album becomes a wide single-image row with a 750 by 422 target.
                    if (items.size() < 2) {

                        PhotoAlbum item1 = items.get(0);

                        List<Photo> photos1 = item1.getPhotos();

                        URL displayImage1 = item1.getImage();

                        // When the album has no image of its own, its first photo is used instead.
                        // That needs a non-empty photo list whenever getImage is null.
                        if (displayImage1 == null) {
                            displayImage1 = photos1.get(0).getImage();
                        }

                        // ImageSelector receives the album's images, the target size and this
                        // fallback URL.
                        return new SingleImageContentListItem(item1.getId(), ImageSelector.getDisplayImageURL(item1.getImages(), 750, 422, displayImage1), item1.getTitle(), item1.getDescription());
                    }
                    else {
                        // For two or more albums, only the first two are used. A group of three
                        // gives a twin row of the first two, and the third is dropped.
                        PhotoAlbum item1 = items.get(0);
                        PhotoAlbum item2 = items.get(1);

                        List<Photo> photos1 = item1.getPhotos();
                        List<Photo> photos2 = item2.getPhotos();

                        URL displayImage1 = item1.getImage();
                        URL displayImage2 = item2.getImage();

                        if (displayImage1 == null) {
                            displayImage1 = photos1.get(0).getImage();
                        }
                        if (displayImage2 == null) {
                            displayImage2 = photos2.get(0).getImage();
                        }

                        // In a twin row each half uses a 100 by 100 target. The same fallback rule
                        // applies to each album.
                        ContentListItem contentListItem1 = new ContentListItem(item1.getId(), ImageSelector.getDisplayImageURL(item1.getImages(), 100, 100, displayImage1), item1.getTitle(), item1.getDescription());
                        ContentListItem contentListItem2 = new ContentListItem(item2.getId(), ImageSelector.getDisplayImageURL(item2.getImages(), 100, 100, displayImage2), item2.getTitle(), item2.getDescription());

                        return new TwinImagesContentListItem(contentListItem1, contentListItem2);
                    }
                }

                return null;
            }
        });
    }

    @Override
    protected Intent getContentActivityIntent() {
        return new Intent(getActivity(), PhotoAlbumsActivity.class);
    }

    @Override
    protected Observable<Map<String, List<PhotoAlbum>>> getContentObservable() {

        // A new loader-backed observable is built on each call.
        Observable<Map<String, List<PhotoAlbum>>> obs = new PhotoAlbumsObservable(getString(R.string.contentprovider_authority)).create(getContext(), LoaderManager.getInstance(this));
        List<String> whitelist = Arrays.asList(getResources().getStringArray(R.array.search_whitelist));

        if (whitelist.contains("photoalbums")) {
            // combineLatest emits nothing until both the search filter and the album map have
            // emitted. After that it emits on every change of either one, and SearchFilterInMap
            // merges the two.
            return Observable.combineLatest(getSearchFilterObservable(), obs, new SearchFilterInMap());
        } else {
            return obs;
        }
    }

    @Override
    protected Intent getDetailActivityIntent() {
        return new Intent(getActivity(), PhotoAlbumDetailActivity.class);
    }
}
