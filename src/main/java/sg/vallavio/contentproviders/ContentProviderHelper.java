/*
 * ContentProviderHelper serializes a model with the given marshaller and writes it as one
 * content-provider row through insert. Because the provider replaces rows on conflict, storing
 * again under the same key overwrites the earlier value.
 */
package sg.vallavio.contentproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Stores one model in the content provider under a key, replacing what was stored under it.
 */
public class ContentProviderHelper<T> {
    private final ContentResolver contentResolver;
    private final Uri uri;
    private final JsonMarshaller<T> marshaller;

    public ContentProviderHelper(ContentResolver contentResolver, Uri uri, JsonMarshaller<T> marshaller) {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.marshaller = marshaller;
    }

    public void store(String key, T value) {
        ContentValues values = new ContentValues();
        // The key fills both parent id and id, so the row is identified by (type, key, key) and a
        // query on the URI extended with the key finds it.
        values.put(RadioactiveContentProvider.PARENT_ID, key);
        values.put(RadioactiveContentProvider.ID, key);
        values.put(RadioactiveContentProvider.JSON, marshaller.marshal(value));
        contentResolver.insert(uri, values);
    }
}
