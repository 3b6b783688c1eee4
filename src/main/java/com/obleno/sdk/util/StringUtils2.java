package com.obleno.sdk.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Static string, URL and device helpers shared by the SDK.
 */
public final class StringUtils2 {

    private static final String TAG = StringUtils2.class.getSimpleName();
    private static final SecureRandom random = new SecureRandom();

    private StringUtils2() {
    }

    /**
     * Current Unix time in seconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * A random positive number that keeps caches from answering a request.
     */
    public static String getCacheBuster() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE);
    }

    /**
     * The coordinate with exactly the given number of decimals and a dot separator, e.g.
     * 1.352083 with 4 decimals gives "1.3521".
     */
    public static String formatCoordinate(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", value);
    }

    /**
     * The device's UI mode type (Configuration.UI_MODE_TYPE_*, e.g. 1 for a phone, 3 for a car).
     */
    public static int getUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager == null) {
            return Configuration.UI_MODE_TYPE_UNDEFINED;
        }
        return uiModeManager.getCurrentModeType();
    }

    /**
     * Ends the stream server's listening session on this device: the AISSessionId cookie of the
     * URL is removed from the default cookie store, so the next session gets a new one.
     */
    public static void releaseSession(String url) {
        try {
            CookieHandler handler = CookieHandler.getDefault();
            if (!(handler instanceof CookieManager) || url == null) {
                return;
            }
            CookieStore store = ((CookieManager) handler).getCookieStore();
            URI uri = URI.create(url);
            for (HttpCookie cookie : store.get(uri)) {
                if ("AISSessionId".equals(cookie.getName())) {
                    store.remove(uri, cookie);
                }
            }
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, TAG, "releaseSession: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Decodes a Base64 text to a UTF-8 string. Null or invalid input gives "".
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, TAG, "decode: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns whether the text parses as a URL.
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        try {
            new URL(text.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * The text without leading and trailing white space; null stays null.
     */
    public static String normalize(String text) {
        return text == null ? null : text.trim();
    }

    public static String normalizeUrl(String url) {
        return normalize(url);
    }

    /**
     * The URL with the SDK's listener parameters added, as for a stream URL. Before the SDK is
     * initialised the URL is returned unchanged.
     */
    public static String decorateUrl(String url) {
        String decorated = AdSdk.decorateTrackingUrl(url);
        return decorated != null ? decorated : url;
    }

    /**
     * Reads the whole stream as text and closes it. A null stream gives null.
     */
    public static String readStream(InputStream input, String charset) throws IOException {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            input.close();
        }
    }
}
