package sg.vallavio.config.listeners;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Reads one content type of the RadioactiveContentProvider through a LoaderManager. Each load gives
 * the stored items by parent id, in stored order; the loader loads again whenever the provider's
 * rows of the type change, and the observable emits again.
 */
abstract class ProviderObservable<T> {
    /**
     * One Gson instance is shared by every instance and every type.
     */
    private static final Gson GSON = new Gson();

    private final String authority;
    private final String type;
    private final Class<T> modelClass;

    ProviderObservable(String authority, String type, Class<T> modelClass) {
        this.authority = authority;
        this.type = type;
        this.modelClass = modelClass;
    }

    /** Every item of the type, by parent id. */
    Observable<Map<String, List<T>>> items(Context context, LoaderManager loaderManager) {
        // Rows arrive as (parent id, id, json). The LinkedHashMap keeps parents in the order their
        // first row was seen.
        return rows(context, loaderManager, RadioactiveContentProvider.getContentUri(authority, type)).map(rows -> {
            Map<String, List<T>> result = new LinkedHashMap<>();
            for (String[] row : rows) {
                List<T> items = result.get(row[0]);
                if (items == null) {
                    items = new ArrayList<>();
                    result.put(row[0], items);
                }
                // The JSON is parsed again on every load, so each emission carries new objects.
                items.add(GSON.fromJson(row[2], modelClass));
            }
            return result;
        });
    }

    /** The first item under each parent id, for types that store one item a parent. */
    Observable<Map<String, T>> firstItems(Context context, LoaderManager loaderManager) {
        return items(context, loaderManager).map(itemsByParent -> {
            Map<String, T> result = new LinkedHashMap<>();
            for (Map.Entry<String, List<T>> entry : itemsByParent.entrySet()) {
                // A parent key exists only after a row was added to it, so get(0) never meets an
                // empty list.
                result.put(entry.getKey(), entry.getValue().get(0));
            }
            return result;
        });
    }

    /** The items under one parent id: an empty list while there are none. */
    Observable<List<T>> itemsOf(String parentId, Context context, LoaderManager loaderManager) {
        // Queries the parent's sub-URI, so this path uses its own loader id and reads only that
        // parent's rows.
        return rows(context, loaderManager, parentUri(parentId)).map(rows -> {
            List<T> items = new ArrayList<>();
            for (String[] row : rows) {
                items.add(GSON.fromJson(row[2], modelClass));
            }
            return items;
        });
    }

    /**
     * The item with the given id under a parent id, else under another parent (a station's lists
     * also show the product's items, and their detail screens look them up under the station);
     * nothing is emitted while there is none.
     */
    Observable<T> itemOf(String parentId, String id, Context context, LoaderManager loaderManager) {
        return rows(context, loaderManager, RadioactiveContentProvider.getContentUri(authority, type)).concatMap(rows -> {
            String[] found = null;
            for (String[] row : rows) {
                // The first row with the id is kept until a row under parentId turns up; among
                // several rows under parentId the last one wins. For example, with rows (product,
                // 7) and (station, 7) and parentId station, the station's row is picked.
                if (row[1].equals(id) && (found == null || row[0].equals(parentId))) {
                    found = row;
                }
            }
            // Emits nothing for this load when there is no match; a later load can still emit the
            // item.
            return found == null ? Observable.<T>empty() : Observable.just(GSON.fromJson(found[2], modelClass));
        });
    }

    private Uri parentUri(String parentId) {
        // The parent id becomes one extra path segment.
        return RadioactiveContentProvider.getContentUri(authority, type).buildUpon().appendPath(parentId).build();
    }

    /** The rows (parent id, id, json) under the URI, loaded again on every change. */
    private static Observable<List<String[]>> rows(Context context, LoaderManager loaderManager, Uri uri) {
        // The loader id comes from the URI's hash, so repeated calls for the same URI reuse one
        // loader.
        int loaderId = uri.toString().hashCode();
        Loader<Cursor> loader = loaderManager.getLoader(loaderId);
        // getLoader returns null the first time, which fails instanceof and causes the loader to
        // be created.
        if (!(loader instanceof ContentLoader)) {
            // The application context keeps the loader from holding on to an Activity.
            loader = loaderManager.initLoader(loaderId, null, new Callbacks(context.getApplicationContext(), uri));
        }
        // A new subscriber gets the latest rows at once from the BehaviorSubject, then every later
        // load. asObservable hides onNext from subscribers.
        return ((ContentLoader) loader).rows.asObservable();
    }

    /** A CursorLoader that keeps its latest rows, so that observers of one URI share it. */
    private static class ContentLoader extends CursorLoader {
        /**
         * Starts empty, so nothing is emitted until the first load finishes.
         */
        final BehaviorSubject<List<String[]>> rows = BehaviorSubject.create();

        ContentLoader(Context context, Uri uri) {
            // No projection, selection or sort order is given, so all columns come back in the
            // provider's default order.
            super(context, uri, null, null, null, null);
        }
    }

    /**
     * Creates the loader for one URI and turns each cursor it delivers into rows.
     */
    private static class Callbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private final Context context;
        private final Uri uri;

        Callbacks(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ContentLoader(context, uri);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor still emits an empty list, so observers hear that there are no rows.
            List<String[]> rows = new ArrayList<>();
            if (cursor != null) {
                // Fails at once if the provider lacks one of the three columns.
                int parentId = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.PARENT_ID);
                int id = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.ID);
                int json = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.JSON);
                // Rewinds first, because a cursor delivered again keeps its old position and
                // reading from there would skip rows.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(parentId), cursor.getString(id), cursor.getString(json)});
                }
            }
            ((ContentLoader) loader).rows.onNext(rows);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
