package sg.vallavio.adwizz;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Prepares an audio-on-demand file for playback. Does network I/O on the calling thread, so it
 * must not be called on the main thread.
 */
public class AODProcessor {

    private static final String LOGTAG = "AODProcessor";
    /**
     * After five redirects, the last Location is returned without being requested.
     */
    private static final int MAX_REDIRECTS = 5;
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Follows the redirects of an on-demand URL and returns where the file really is, so the
     * player and the metadata lookup use the same location. The URL itself is returned when it
     * does not redirect or cannot be reached.
     */
    public Uri getAODRedirect(Uri uri) {
        String location = uri.toString();
        for (int hop = 0; hop < MAX_REDIRECTS; hop++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(location).openConnection();
                // Redirects are followed here, not by the connection, so each hop is counted and
                // relative locations are resolved.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                int code = connection.getResponseCode();
                String next = connection.getHeaderField("Location");
                // Any non-3xx answer, or a 3xx without Location, ends the chain at the current
                // URL.
                if (code < 300 || code >= 400 || next == null) {
                    break;
                }
                // A relative Location is resolved against the URL that gave it.
                location = new URL(new URL(location), next).toString();
            } catch (IOException | ClassCastException e) {
                // A URL that is not http or https fails the cast. The URL reached so far is
                // returned, which may be an intermediate one.
                Log.e(LOGTAG, "Could not resolve " + location + ": " + e.getMessage());
                break;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return Uri.parse(location);
    }

    /**
     * The time-coded companion metadata of a file. No source of it is known to this app, so the
     * file has no items and plays without metadata.
     */
    public AODMetadata fetchCompanionMetadata(Uri uri) {
        // The uri is not used.
        return new AODMetadata(Collections.<AODMetadataItem>emptyList());
    }
}
