package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import rx.Observable;
import sg.vallavio.config.playlists.Playlist;

public class PlaylistsObservable extends ProviderObservable<Playlist> {
    public PlaylistsObservable(String authority) {
        super(authority, "playlists", Playlist.class);
    }

    public Observable<Playlist> selectById(String parentId, String id, Context context, LoaderManager loaderManager) {
        return itemOf(parentId, id, context, loaderManager);
    }
}
