/*
 * Downloads content documents over HTTP and writes their items as rows to the content provider.
 * sync walks three endpoints in turn. For each type, syncTypes fetches the JSON document, applies
 * the URL domain mappings as plain text replacements, and passes the parsed object to store, which
 * flattens it into one row per item and bulk inserts them under the type's URI. A failure is
 * confined to its type: the loop logs it and goes on to the next type.
 */
package sg.vallavio.laylio.common.sync;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.vallavio.ExceptionLogger;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Fetches the product's content from the backend into the content provider. Each content type is
 * one document, {base}{orgId}/{productId}/{type}.json, mapping a parent id (the product or a
 * station) to its items; a fetched document replaces the stored items of its type. A type that
 * can't be fetched or read keeps what is stored, and the error goes to the logger.
 */
public class ContentSync {
    /**
     * Array order is request order; each name becomes both the document's file name and the
     * content URI type for its rows.
     */
    static final String[] RADIOACTIVE_TYPES = {"product", "stations", "feeds", "photo_albums",
            "video_playlists", "playlists", "programmes", "partner_contacts", "prayer_infos"};
    static final String[] OBLENO_TYPES = {"obleno"};
    static final String[] SONGS_TYPES = {"playout_history"};

    private final ContentResolver contentResolver;
    private final String authority;
    private final ExceptionLogger logger;

    public ContentSync(ContentResolver contentResolver, String authority, ExceptionLogger logger) {
        this.contentResolver = contentResolver;
        this.authority = authority;
        this.logger = logger;
    }

    /**
     * Each mapping is "from|to": every occurrence of from in a fetched document is replaced by to,
     * so that content URLs can be pointed at another domain.
     */
    public void sync(String radioactiveEndpoint, String oblenoEndpoint, String songsEndpoint,
                     String orgId, String productId, String[] urlDomainMappings) {
        // The three groups run one after another on the calling thread, so the call returns only
        // after the last group is done.
        syncTypes(radioactiveEndpoint, RADIOACTIVE_TYPES, orgId, productId, urlDomainMappings);
        syncTypes(oblenoEndpoint, OBLENO_TYPES, orgId, productId, urlDomainMappings);
        syncTypes(songsEndpoint, SONGS_TYPES, orgId, productId, urlDomainMappings);
    }

    private void syncTypes(String endpoint, String[] types, String orgId, String productId, String[] urlDomainMappings) {
        for (String type : types) {
            try {
                // Nothing is put between the endpoint and orgId, so the endpoint must end with its
                // own separator.
                String document = fetch(endpoint + orgId + "/" + productId + "/" + type + ".json");
                if (urlDomainMappings != null) {
                    for (String mapping : urlDomainMappings) {
                        // The limit of 2 keeps any later "|" in the replacement: "a|b|c" replaces
                        // "a" with "b|c". Mappings apply in order, so a later one also sees text
                        // that an earlier one wrote.
                        String[] fromTo = mapping.split("\\|", 2);
                        document = document.replace(fromTo[0], fromTo[1]);
                    }
                }
                // Parsing comes after the replacements, so a mapping that breaks the JSON makes
                // this type fail with a JSONException.
                store(type, new JSONObject(document));
            } catch (IOException | JSONException e) {
                logger.log(e);
            }
        }
    }

    /**
     * All rows are collected before the single bulkInsert, so an item without a string id, or a
     * parent whose value is not an array, throws before anything is written. POSITION is the
     * item's index in its parent's array: {"s1":[{"id":"a"},{"id":"b"}]} gives rows (s1,a,0) and
     * (s1,b,1).
     */
    private void store(String type, JSONObject itemsByParent) throws JSONException {
        List<ContentValues> rows = new ArrayList<>();
        Iterator<String> parentIds = itemsByParent.keys();
        while (parentIds.hasNext()) {
            String parentId = parentIds.next();
            JSONArray items = itemsByParent.getJSONArray(parentId);
            for (int position = 0; position < items.length(); position++) {
                JSONObject item = items.getJSONObject(position);
                ContentValues row = new ContentValues();
                row.put(RadioactiveContentProvider.PARENT_ID, parentId);
                row.put(RadioactiveContentProvider.ID, item.getString("id"));
                row.put(RadioactiveContentProvider.POSITION, position);
                row.put(RadioactiveContentProvider.JSON, item.toString());
                rows.add(row);
            }
        }
        contentResolver.bulkInsert(RadioactiveContentProvider.getContentUri(authority, type),
                rows.toArray(new ContentValues[0]));
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; any status but 200 becomes an IOException that
            // syncTypes logs.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the response declares.
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
