package sg.vallavio.audio;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets an access token for a stream with the app's client credentials and adds it to the stream
 * URI, so that a stream server that checks listeners lets this app in.
 *
 * The token comes from the authorization server of the stream's host, found through the host's
 * OAuth server metadata (/.well-known/oauth-authorization-server, RFC 8414), by the OAuth 2.0
 * client credentials grant (RFC 6749 section 4.4), and goes on the URI as the access_token query
 * parameter (RFC 6750 section 2.3). When the host has no authorization server, or it refuses the
 * credentials, the URI is returned unchanged and the stream server decides. Does network I/O on
 * the calling thread.
 */
public class StreamAuthentication {

    private static final String LOGTAG = "StreamAuthentication";
    private static final String METADATA_PATH = "/.well-known/oauth-authorization-server";
    /**
     * Applied to the connect and to each read of every request; a token fetch makes up to two
     * requests, so the caller can wait well beyond 5 s.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    // A token is renewed this long before it expires, so it is still valid when the stream opens.
    private static final long EXPIRY_MARGIN_MILLIS = 30000;

    // Tokens last across players, keyed by client id and stream origin.
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    // Origins that answered that they have no authorization server.
    private static final Map<String, Boolean> ORIGINS_WITHOUT_SERVER = new ConcurrentHashMap<>();

    private final String clientId;
    private final String clientSecret;

    public StreamAuthentication(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public Uri appendTokenForStreamUri(Uri streamUri) {
        String scheme = streamUri.getScheme();
        // Only http and https URIs with an authority get a token; others go back unchanged.
        if (streamUri.getAuthority() == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return streamUri;
        }
        // The origin keeps the port and the scheme case as given, so HTTP and http are cached
        // apart; path and query do not count.
        String origin = scheme + "://" + streamUri.getAuthority();
        String token = getToken(origin);
        if (token == null) {
            return streamUri;
        }
        // appendQueryParameter encodes the token and adds it even if the URI already has an
        // access_token.
        return streamUri.buildUpon().appendQueryParameter("access_token", token).build();
    }

    private String getToken(String origin) {
        // The client id is part of the key, so different credentials never share a token for one
        // origin.
        String key = clientId + " " + origin;
        Token cached = TOKENS.get(key);
        // Two threads that miss the cache at once both fetch, and the last token stored wins.
        if (cached != null && cached.expiresAtMillis > System.currentTimeMillis()) {
            return cached.value;
        }
        // Only a 404 for the metadata marks an origin, and it stays marked for the life of the
        // process.
        if (ORIGINS_WITHOUT_SERVER.containsKey(origin)) {
            return null;
        }
        try {
            String tokenEndpoint = findTokenEndpoint(origin);
            if (tokenEndpoint == null) {
                return null;
            }
            Token token = requestToken(tokenEndpoint);
            if (token != null) {
                TOKENS.put(key, token);
                return token.value;
            }
        } catch (IOException | JSONException e) {
            // Failures are not cached, so the next call tries again.
            Log.e(LOGTAG, "No stream token from " + origin + ": " + e.getMessage());
        }
        return null;
    }

    private String findTokenEndpoint(String origin) throws IOException, JSONException {
        HttpURLConnection connection = open(origin + METADATA_PATH);
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                ORIGINS_WITHOUT_SERVER.put(origin, true);
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(LOGTAG, "Authorization server metadata of " + origin + " answered " + code);
                return null;
            }
            // A relative token_endpoint makes new URL throw, which is logged as a failure.
            String endpoint = new JSONObject(read(connection.getInputStream())).optString("token_endpoint", "");
            return endpoint.isEmpty() ? null : endpoint;
        } finally {
            connection.disconnect();
        }
    }

    private Token requestToken(String tokenEndpoint) throws IOException, JSONException {
        HttpURLConnection connection = open(tokenEndpoint);
        try {
            // Id and secret are form-encoded before they are joined with a colon, as OAuth 2.0
            // asks for Basic client authentication.
            String credentials = URLEncoder.encode(clientId, "UTF-8") + ":" + URLEncoder.encode(clientSecret, "UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            // The body is closed before getResponseCode, which sends the request and waits for the
            // answer.
            try (OutputStream body = connection.getOutputStream()) {
                body.write("grant_type=client_credentials".getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Unknown or wrong credentials end here: the stream is opened without a token.
                Log.e(LOGTAG, "Token request refused with " + code);
                return null;
            }
            JSONObject response = new JSONObject(read(connection.getInputStream()));
            String value = response.optString("access_token", "");
            if (value.isEmpty()) {
                return null;
            }
            // Without expires_in the token is used for this stream only.
            long lifetimeMillis = response.optLong("expires_in", 0) * 1000;
            // For example, expires_in 3600 keeps the token until 3570 s from now. A value of 30 or
            // less, or none, gives an expiry no later than now.
            return new Token(value, System.currentTimeMillis() + lifetimeMillis - EXPIRY_MARGIN_MILLIS);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        // Closes the stream even when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Always decoded as UTF-8, whatever charset the response names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static class Token {
        final String value;
        final long expiresAtMillis;

        Token(String value, long expiresAtMillis) {
            this.value = value;
            this.expiresAtMillis = expiresAtMillis;
        }
    }
}
