/*
 * Wraps a context and a LoaderManager and hands out typed streams of the content provider's data.
 * Obleno zones, play queues and user profiles arrive as maps, and the product and its stations are
 * selected by product id. For playlists and programmes, the maps are built here straight from the
 * provider's rows. Those two streams register a ContentObserver on the type's URI for each
 * subscriber, emit a full read at once and again on each change, and unregister when the
 * subscriber unsubscribes.
 */
package sg.vallavio.laylio2.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.app.LoaderManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.Subscriptions;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio2.R;

/**
 * The product's data streams for a screen other than the main one (the detail screens), read
 * through the screen's LoaderManager. Each getter makes a new stream; streams of one content type
 * share the type's loader.
 */
public class ObservableHelper {
    /**
     * A Gson instance can be shared across threads; this one parses the JSON column of every row.
     */
    private static final Gson GSON = new Gson();

    private final Context context;
    private final LoaderManager loaderManager;
    private final String productId;
    private final String authority;

    public ObservableHelper(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
        // Read once, so every stream of this helper uses the same product and authority.
        this.productId = context.getString(R.string.product_id);
        this.authority = context.getString(R.string.contentprovider_authority);
    }

    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return new OblenoObservable(authority).create(context, loaderManager);
    }

    public Observable<Map<String, PlayQueue>> getPlayQueuesObservable() {
        return new PlayQueueObservable(authority).create(context, loaderManager);
    }

    public Observable<Map<String, List<Playlist>>> getPlaylistsObservable() {
        return itemsByParent("playlists", Playlist.class);
    }

    public Observable<Product> getProductObservable() {
        return new ProductObservable(authority).selectByParentId(productId, context, loaderManager);
    }

    public Observable<Map<String, List<Programme>>> getProgrammesObservable() {
        return itemsByParent("programmes", Programme.class);
    }

    public Observable<List<Station>> getStationsObservable() {
        return new StationsObservable(authority).selectByParentId(productId, context, loaderManager);
    }

    /** The product's user profile; null while there is none. */
    public Observable<UserProfile> getUserProfileObservable() {
        // Picks this product's entry from the map of all profiles; Map.get gives null when there
        // is none, and RxJava 1 lets that null reach subscribers.
        return new UserProfileObservable(authority).create(context, loaderManager)
                .map(userProfiles -> userProfiles.get(productId));
    }

    /**
     * Every item of a content type by parent id, read again on each change of the type's rows.
     * For the types that config.listeners has no such reader of (playlists, programmes).
     */
    private <T> Observable<Map<String, List<T>>> itemsByParent(String type, Class<T> modelClass) {
        final Uri uri = RadioactiveContentProvider.getContentUri(authority, type);
        final ContentResolver resolver = context.getContentResolver();
        return Observable.create(subscriber -> {
            // A Handler on the main looper makes onChange, and so every re-read after the first,
            // run on the main thread.
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    subscriber.onNext(readItemsByParent(resolver, uri, modelClass));
                }
            };
            // Passing true also reports changes to URIs below this one, such as a single row's
            // URI.
            resolver.registerContentObserver(uri, true, observer);
            // The observer lives only as long as its subscriber.
            subscriber.add(Subscriptions.create(() -> resolver.unregisterContentObserver(observer)));
            // The first read runs on the subscribing thread after registering, so a change during
            // this read triggers another read instead of being missed.
            subscriber.onNext(readItemsByParent(resolver, uri, modelClass));
        });
    }

    /**
     * Groups rows by parent id in cursor order; for example, rows (s1, a), (s2, b), (s1, c) give
     * {s1: [a, c], s2: [b]}.
     */
    private static <T> Map<String, List<T>> readItemsByParent(ContentResolver resolver, Uri uri, Class<T> modelClass) {
        Map<String, List<T>> result = new LinkedHashMap<>();
        // A null cursor yields an empty map, and try-with-resources closes the cursor even when
        // parsing throws.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing.
                String parentId = cursor.getString(cursor.getColumnIndexOrThrow(RadioactiveContentProvider.PARENT_ID));
                List<T> items = result.get(parentId);
                if (items == null) {
                    items = new ArrayList<>();
                    result.put(parentId, items);
                }
                // Each row's JSON becomes one model object appended to its parent's list.
                items.add(GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(RadioactiveContentProvider.JSON)), modelClass));
            }
        }
        return result;
    }
}
