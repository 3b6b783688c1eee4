/*
 * Keeps one product's selection as a single JSON row in the content provider. The row is found by
 * appending the product id to the selection URI. Each setter reads the stored row, replaces one or
 * two fields and writes the whole row back, so the fields it does not set keep their stored
 * values. The observable reads the row once when subscribed and again whenever the provider
 * reports a change under the selection URI.
 */
package sg.vallavio.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.app.LoaderManager;

import com.google.gson.Gson;

import rx.Observable;
import rx.subscriptions.Subscriptions;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The product's selected station, playing station and playback type, kept in the content provider
 * so that they last across launches and every screen sees each change.
 */
public class SelectedItemHelper {
    private static final Gson GSON = new Gson();

    private final ContentResolver contentResolver;
    private final String productId;
    private final Uri uri;

    /** The selection is read straight from the provider on each change, so no loader is needed. */
    public SelectedItemHelper(Context context, LoaderManager loaderManager, String productId, String authority) {
        // The loader manager is not used; this only delegates to the three-argument constructor.
        this(context, productId, authority);
    }

    public SelectedItemHelper(Context context, String productId, String authority) {
        this.contentResolver = context.getContentResolver();
        this.productId = productId;
        this.uri = RadioactiveContentProvider.getContentUri(authority, RadioactiveContentProvider.SELECTED_ITEM);
    }

    /** Emits the stored selection (an empty one before any is stored), and again on each change. */
    public Observable<SelectedItem> getSelectedItemObservable() {
        return Observable.create(subscriber -> {
            // The observer's handler is on the main looper, so every re-read after the first runs
            // and emits on the main thread. The first emission runs on the subscribing thread.
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    subscriber.onNext(read());
                }
            };
            // Descendants are included (true), so changes to the per-product URI that read()
            // queries also reach the observer.
            contentResolver.registerContentObserver(uri, true, observer);
            // Unsubscribing unregisters the observer, so a dropped subscription no longer receives
            // the resolver's callbacks.
            subscriber.add(Subscriptions.create(() -> contentResolver.unregisterContentObserver(observer)));
            // The row is read after the observer is registered, so a change that lands between the
            // two still produces an emission.
            subscriber.onNext(read());
        });
    }

    /**
     * Sets both ids to the same station and keeps the stored playback type.
     */
    public void setPlayingAndSelectedStationId(String stationId) {
        SelectedItem current = read();
        write(new SelectedItem(stationId, stationId, current.getPlaybackType()));
    }

    public void setPlayingStationId(String stationId) {
        SelectedItem current = read();
        write(new SelectedItem(current.getSelectedStationId(), stationId, current.getPlaybackType()));
    }

    public void setSelectedStationId(String stationId) {
        SelectedItem current = read();
        write(new SelectedItem(stationId, current.getPlayingStationId(), current.getPlaybackType()));
    }

    public void setPlaybackType(PlaybackType playbackType) {
        SelectedItem current = read();
        write(new SelectedItem(current.getSelectedStationId(), current.getPlayingStationId(), playbackType));
    }

    /**
     * With a null cursor or no row, this returns an empty selection: null ids and STATION
     * playback.
     */
    private SelectedItem read() {
        Uri productUri = uri.buildUpon().appendPath(productId).build();
        try (Cursor cursor = contentResolver.query(productUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the row has no JSON
                // column.
                return GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(RadioactiveContentProvider.JSON)), SelectedItem.class);
            }
        }
        return new SelectedItem(null, null, PlaybackType.STATION);
    }

    private void write(SelectedItem selectedItem) {
        ContentValues values = new ContentValues();
        // PARENT_ID and ID are both set to the product id, and the whole selection goes into the
        // JSON column through the same Gson instance that read() uses.
        values.put(RadioactiveContentProvider.PARENT_ID, productId);
        values.put(RadioactiveContentProvider.ID, productId);
        values.put(RadioactiveContentProvider.JSON, GSON.toJson(selectedItem));
        contentResolver.insert(uri, values);
    }
}
