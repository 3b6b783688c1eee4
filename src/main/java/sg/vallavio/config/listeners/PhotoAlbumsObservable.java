/*
 * Gives the stored photo albums, type "photo_albums", as an observable map by parent id, or one
 * album looked up by id; both re-emit when those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.config.photos.PhotoAlbum;

public class PhotoAlbumsObservable extends ProviderObservable<PhotoAlbum> {
    public PhotoAlbumsObservable(String authority) {
        super(authority, "photo_albums", PhotoAlbum.class);
    }

    /** Items by parent id (the product or a station). */
    public Observable<Map<String, List<PhotoAlbum>>> create(Context context, LoaderManager loaderManager) {
        return items(context, loaderManager);
    }

    /**
     * Prefers the row with this id under parentId; with none there, the first row with this id
     * under any other parent is used, and with no match that load emits nothing.
     */
    public Observable<PhotoAlbum> selectById(String parentId, String id, Context context, LoaderManager loaderManager) {
        return itemOf(parentId, id, context, loaderManager);
    }
}
