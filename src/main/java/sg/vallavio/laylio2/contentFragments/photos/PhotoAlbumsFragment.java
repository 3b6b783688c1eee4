/*
 * Turns photo albums into two-column grid items and opens the album detail screen for a tapped
 * item. onCreate reads an optional category from the arguments, and onResume builds the album map
 * observable and gets the selection helper before the base class resumes. getContentObservable
 * supplies the album list, optionally joined with the search filter, and contentToContentListItem
 * narrows it by category and maps each album to an item with a 100x100 display image.
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SearchFilterInList;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.utils.CombinedProductAndStationObservables;
import sg.vallavio.laylio2.utils.ImageSelector;
import sg.vallavio.utils.SelectedItemHelper;

public class PhotoAlbumsFragment extends ContentListFragment<PhotoAlbum> {

    private SelectedItemHelper selectedItemHelper;

    @Override
    public List<ContentListItemType> contentToContentListItem(List<PhotoAlbum> list) {

        List<ContentListItemType> contentListItems = new ArrayList<>();
        // An empty category means no filtering. Otherwise the passed list itself is cleared and
        // refilled with the matches, so the caller's list is changed in place.
        if(!selectedCategory.isEmpty()){
            //filter List of Album with category
            List<PhotoAlbum> filteredList = filterAlbumsWithCategory(list,selectedCategory.toLowerCase());
            list.clear();
            list.addAll(filteredList);

        }
        for (PhotoAlbum photoAlbum : list) {

            // Albums with no photos still get an item, built with an extra false argument; albums
            // with photos use the constructor without it.
            if(photoAlbum.getPhotos().isEmpty()) {
                contentListItems.add(new SingleImageContentListItem(photoAlbum.getId(), ImageSelector.getDisplayImageURL(photoAlbum.getImages(), 100, 100, photoAlbum.getImage()), photoAlbum.getTitle(), photoAlbum.getDescription(),false));
                continue;
            }
            contentListItems.add(new SingleImageContentListItem(photoAlbum.getId(), ImageSelector.getDisplayImageURL(photoAlbum.getImages(),100,100,photoAlbum.getImage()), photoAlbum.getTitle(), photoAlbum.getDescription()));
        }
        return contentListItems;
    }

    @Override
    public Observable<Map<String, List<PhotoAlbum>>> getContentMapObservable() {
        return photoAlbumsObservable;
    }

    @Override
    protected int getDisplayColumnCount() {
        return 2;
    }

    @Override
    public Observable<List<PhotoAlbum>> getContentObservable() {

        Observable<List<PhotoAlbum>> photoAlbumsObservable = CombinedProductAndStationObservables.photoAlbums(getContext(), LoaderManager.getInstance(this), selectedItemHelper);

        // Search filtering is switched on per content type by the search_whitelist array resource.
        // Only when it holds "photoalbums" is the album stream paired with the search filter, and
        // combineLatest then re-emits whenever either side changes, once both have emitted.
        List<String> whitelistArray = Arrays.asList(getResources().getStringArray(R.array.search_whitelist));

        if (whitelistArray.contains("photoalbums")) {
            return Observable.combineLatest(
                    getSearchFilterObs(),
                    photoAlbumsObservable,
                    new SearchFilterInList<PhotoAlbum>());
        } else {
            return photoAlbumsObservable;
        }
    }

    @Override
    protected Intent getDetailActivity(Station station, SingleImageContentListItem item) {
        Intent result = new Intent(getActivity(), PhotoAlbumDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("selected_item_grandparent_id", station.getId());
        bundle.putString("selected_item", item.getId());
        bundle.putString("selected_photo_album_title", item.getTitle());
        result.putExtras(bundle);
        return result;
    }

    /**
     * Keeps albums with a tag equal to the category, ignoring case; an album is added once for
     * each matching tag. The category "others" also takes untagged albums: a selected "Others" is
     * lowercased by the caller to "others", so untagged albums pass along with any tagged
     * "OTHERS".
     */
    private List<PhotoAlbum> filterAlbumsWithCategory(List<PhotoAlbum> list, String selectedCategory) {

        List<PhotoAlbum> filteredList = new ArrayList<>();
        for (PhotoAlbum photoAlbum : list) {
            for (String tag : photoAlbum.getTags()) {
                if (tag.equalsIgnoreCase(selectedCategory)) {
                    filteredList.add(photoAlbum);
                }
            }
            if (selectedCategory.equals("others") && photoAlbum.getTags().isEmpty()) {
                filteredList.add(photoAlbum);
            }
        }
        return filteredList;
    }

    /**
     * Null until onResume builds it; getContentMapObservable returns whatever is held at call
     * time.
     */
    private Observable<Map<String, List<PhotoAlbum>>> photoAlbumsObservable;

    private String selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to empty so a fragment created without arguments shows every album.
        selectedCategory = "";
        if (getArguments() != null) {
            selectedCategory = getArguments().getString("selected_category");
        }

    }

    @Override
    public void onResume() {
        // Both fields are assigned before super.onResume(), so the base class sees them during its
        // own resume. The activity must be a BasePlayerActivity or this cast throws
        // ClassCastException.
        selectedItemHelper = ((BasePlayerActivity) getActivity()).getSelectedItemHelper();

        photoAlbumsObservable = new PhotoAlbumsObservable(getString(R.string.contentprovider_authority)).create(
                getContext(), LoaderManager.getInstance(this));
        super.onResume();
    }
}
