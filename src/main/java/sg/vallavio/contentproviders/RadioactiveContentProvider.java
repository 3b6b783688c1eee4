/*
 * RadioactiveContentProvider stores every model as JSON in one SQLite table whose rows are keyed
 * by type, parent id and id. The URI's first path segment picks the type and an optional second
 * one the parent id, and every query, insert, bulk insert and delete derives its filter from those
 * segments alone. Each change notifies the type's URI, which is also the URI query cursors watch,
 * so any open cursor of a type hears of changes to any parent.
 */
package sg.vallavio.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Holds the app's content as JSON rows of (type, parent id, id). A type is one kind of model
 * ("stations", "feeds", ...) and the parent id is the product or station that an item belongs to.
 * URIs: content://authority/type and content://authority/type/parentId.
 * A bulk insert replaces the rows of its URI; every change is announced on the type's URI.
 */
public class RadioactiveContentProvider extends ContentProvider {
    public static final String PARENT_ID = "parent_id";
    public static final String ID = "id";
    public static final String POSITION = "position";
    public static final String JSON = "json";

    /**
     * Used as a type segment like any other, so the user profile lives in the same table under
     * this type.
     */
    public static final String USER_PROFILE = "user_profile";
    public static final String SELECTED_ITEM = "selected_item";

    private static final String TABLE = "content";

    private SQLiteOpenHelper openHelper;

    public static Uri getContentUri(String authority, String type) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(type).build();
    }

    public static Uri getUserProfileUri(String authority) {
        return getContentUri(authority, USER_PROFILE);
    }

    @Override
    public boolean onCreate() {
        // Database version 1 with an empty onUpgrade, so raising the version changes nothing in
        // the table.
        openHelper = new SQLiteOpenHelper(getContext(), "radioactive.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key on (type, parent_id, id) is what lets CONFLICT_REPLACE below
                // overwrite an existing row instead of adding a duplicate; position defaults to 0
                // when a row does not set it.
                db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, " + PARENT_ID + " TEXT NOT NULL, "
                        + ID + " TEXT NOT NULL, " + POSITION + " INTEGER NOT NULL DEFAULT 0, " + JSON + " TEXT NOT NULL, "
                        + "PRIMARY KEY (type, " + PARENT_ID + ", " + ID + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The filter comes only from the URI; projection, selection, selectionArgs and sortOrder
        // are not used, and rows come back ordered by parent id, then position.
        Cursor cursor = openHelper.getReadableDatabase().query(TABLE, new String[]{PARENT_ID, ID, JSON},
                where(uri), whereArgs(uri), null, null, PARENT_ID + ", " + POSITION);
        // Registered on the type URI, not the full URI, so a cursor for type/parentId still learns
        // of changes made through any other URI of that type.
        cursor.setNotificationUri(getContext().getContentResolver(), typeUri(uri));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The type is the first path segment; a URI with no path segment makes get(0) throw.
        row.put("type", uri.getPathSegments().get(0));
        openHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return uri.buildUpon().appendPath(values.getAsString(PARENT_ID)).appendPath(values.getAsString(ID)).build();
    }

    /** Replaces every row under the URI with the given ones, in one transaction. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String type = uri.getPathSegments().get(0);
        db.beginTransaction();
        try {
            // Clearing first removes rows missing from the new set; a type-only URI clears that
            // type for every parent.
            db.delete(TABLE, where(uri), whereArgs(uri));
            for (ContentValues value : values) {
                ContentValues row = new ContentValues(value);
                row.put("type", type);
                db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this, endTransaction rolls back, so a failing insert leaves the old rows in
            // place; the exception then skips notifyChange.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        // Reports the number of rows passed in, not a count read back from the database.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(TABLE, where(uri), whereArgs(uri));
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes go through insert, whose replace on conflict covers updates.
        throw new UnsupportedOperationException("rows are replaced by insert");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    private static String where(Uri uri) {
        return uri.getPathSegments().size() > 1 ? "type = ? AND " + PARENT_ID + " = ?" : "type = ?";
    }

    private static String[] whereArgs(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? new String[]{segments.get(0), segments.get(1)} : new String[]{segments.get(0)};
    }

    private static Uri typeUri(Uri uri) {
        return getContentUri(uri.getAuthority(), uri.getPathSegments().get(0));
    }

    private void notifyChange(Uri uri) {
        // A null observer means every registered observer of the type URI is told, including the
        // caller's own.
        getContext().getContentResolver().notifyChange(typeUri(uri), null);
    }
}
