/*
 * Gives the stored video playlists, type "video_playlists", as an observable map by parent id, or
 * one playlist looked up by id; both re-emit whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.config.videos.VideoPlaylist;

public class VideoPlaylistsObservable extends ProviderObservable<VideoPlaylist> {
    public VideoPlaylistsObservable(String authority) {
        super(authority, "video_playlists", VideoPlaylist.class);
    }

    /** Items by parent id (the product or a station). */
    public Observable<Map<String, List<VideoPlaylist>>> create(Context context, LoaderManager loaderManager) {
        return items(context, loaderManager);
    }

    /**
     * Prefers the row with this id under parentId; with none there, the first row with this id
     * under another parent is used, and with no match that load emits nothing.
     */
    public Observable<VideoPlaylist> selectById(String parentId, String id, Context context, LoaderManager loaderManager) {
        return itemOf(parentId, id, context, loaderManager);
    }
}
