/*
 * Gives the stored play queues, type "play_queues", as an observable map from parent id to one
 * PlayQueue, emitted again whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.Map;

import rx.Observable;
import sg.vallavio.audio.PlayQueue;

public class PlayQueueObservable extends ProviderObservable<PlayQueue> {
    public PlayQueueObservable(String authority) {
        super(authority, "play_queues", PlayQueue.class);
    }

    /** One item a key. */
    public Observable<Map<String, PlayQueue>> create(Context context, LoaderManager loaderManager) {
        // Only the first stored queue under each parent is kept; any later rows under it are
        // dropped.
        return firstItems(context, loaderManager);
    }
}
