/*
 * Builds the photo-album list for the selected station by pairing the app's photo-album content
 * with the current selection.
 */
package sg.vallavio.laylio2.utils;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;

import rx.Observable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.laylio2.R;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Content of the product and the selected station together, as one list.
 */
public class CombinedProductAndStationObservables {

    /**
     * Nothing is emitted until both the album content and the selection have emitted once, and
     * after that each change of either yields a fresh list; the product id and the
     * content-provider authority come from string resources.
     */
    public static Observable<List<PhotoAlbum>> photoAlbums(Context context, LoaderManager loaderManager, SelectedItemHelper selectedItemHelper) {
        return CommonObservableOps.toSingleListContentObs(context.getString(R.string.product_id),
                new PhotoAlbumsObservable(context.getString(R.string.contentprovider_authority)).create(context, loaderManager),
                selectedItemHelper.getSelectedItemObservable());
    }
}
