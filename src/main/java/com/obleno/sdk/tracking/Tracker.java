/*
 * Sends tracking pings as HTTP GET requests, either fire-and-forget on the SDK executor through
 * the static sendInBackground, or synchronously on the caller's thread through track. Each
 * instance keeps a base URL, and for some events track fills its macro placeholders from the
 * entry's Progress. It then decorates the URL, opens a connection, reads the response code and
 * disconnects. Each failure step is caught and logged instead of thrown, so track's boolean
 * reflects only whether a base URL was present.
 */
package com.obleno.sdk.tracking;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.config.Counters;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public class Tracker {
    protected String baseUrl;
    protected String trackId;
    public int attempts = 0;
    /**
     * Holds the URL of the current track call, after macro substitution and decoration; the
     * anonymous logging maps read it when they are built, so it must be set before each of those
     * log calls.
     */
    private String lastUrl;

    public Tracker(String baseUrl, String trackId) {
        // The normalized form is what getBaseUrl returns and what track substitutes into.
        this.baseUrl = StringUtils.normalizeUrl(baseUrl);
        this.trackId = trackId;
        Logger.debug(LogChannel.INFORMATIONAL, TAG, "new tracker " + this + ": url=" + this.baseUrl + " id=" + this.trackId);
    }

    /**
     * Queues one request for the given URL and returns at once with no result; the task decorates
     * the URL, opens a connection, reads the response code and disconnects, logging each failure.
     * A url that StringUtils.isNotEmpty rejects makes the task do nothing.
     */
    public static void sendInBackground(final String url) {
        try {
            AdSdk.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(LogChannel.INFORMATIONAL, TAG, " executing track event:base url=" + url);
                    if (StringUtils.isNotEmpty(url)) {
                        String decorated = StringUtils.decorateUrl(url);

                        Logger.debug(LogChannel.INFORMATIONAL, TAG, "decorated url=" + decorated);
                        URL parsedUrl = null;
                        try {
                            parsedUrl = new URL(decorated);
                        } catch (Exception e) {
                            Logger.debug(LogChannel.ERRORS, TAG, e.getClass().getSimpleName() + "::" + e.getMessage());
                        }
                        HttpURLConnection connection = null;

                        if (parsedUrl != null) {
                            try {
                                // openConnection does not contact the server yet; the request is
                                // actually sent by getResponseCode below.
                                connection = (HttpURLConnection) parsedUrl.openConnection();
                                // Reads wait at most 30 000 ms, and redirects are followed on this
                                // connection.
                                connection.setReadTimeout(30 * 1000);
                                connection.setInstanceFollowRedirects(true);
                            } catch (IOException e) {
                                Logger.debug(LogChannel.ERRORS, TAG, "HttpURLConnection IOException::" + e.getMessage());
                            } catch (Exception e) {
                                Logger.debug(LogChannel.ERRORS, TAG, "HttpURLConnection Exception::" + e.getMessage());
                            }
                        }

                        if (connection != null) {
                            int responseCode = 0;
                            try {
                                responseCode = connection.getResponseCode();
                                Logger.debug(LogChannel.INFORMATIONAL, TAG, "Response:" + responseCode + " on:" + decorated);
                            } catch (IOException e) {
                                Logger.debug(LogChannel.ERRORS, TAG, "IOException::response code=" + responseCode + " url:" + decorated + " error message:" + e.getMessage());
                            } catch (Exception e) {
                                Logger.debug(LogChannel.ERRORS, TAG, "Exception urlConnection.getResponseCode() ::" + "response code=" + responseCode + " error message:" + e.getMessage());
                            } finally {
                                // Disconnect runs whether or not the response code could be read.
                                connection.disconnect();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Failures to hand the task to the executor, such as a rejected execution, are only
            // logged.
            Logger.debug(LogChannel.ERRORS, TAG, "execute exception:" + e.toString());
        }
    }

    private static final String TAG = "e";

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Sends one tracking request on the calling thread, blocking until the response code arrives
     * or the read times out. It returns false only when the base URL is empty; any later failure,
     * including a non-200 status, is logged and still yields true.
     */
    public final boolean track(final TrackingEntry te) {
        Logger.debug(LogChannel.INFORMATIONAL, TAG, te.name + " executing track event:base url=" + baseUrl);

        Progress progress = te.progress;

        if(StringUtils.isNotEmpty(baseUrl)) {
            // lastUrl starts as the raw base URL and is replaced only when the macro branch below
            // runs.
            lastUrl = baseUrl;

            if(te.name == "AdReport" || te.name == "AdCustomClick") {
                Logger.debug(LogChannel.INFORMATIONAL, TAG, baseUrl+"::"+progress);
                String url = baseUrl;
                // With Counters.threshold at 1, volume becomes 100 in the URL.
                int volume = Counters.threshold * 100;

                new Date().getTime();
                int displayTime = 0;
                if(progress != null) {
                    // Without progress, displayTime stays 0; a position of 12 puts 12 into the
                    // URL.
                    displayTime = progress.position;
                }
                // Placeholders match case-insensitively in square or curly brackets, so both
                // [VOLUME] and {volume} are replaced.
                url=url.replaceAll("(?i:\\[volume\\]|\\{volume\\})",String.valueOf(volume));
                url=url.replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})",String.valueOf(displayTime));
                url=url.replaceAll("(?i:\\[paused\\]|\\{paused\\})",String.valueOf(true));
                // Each of these three macros is replaced only when its value is present; a
                // timestamp of -1, or a negative start or end, leaves that placeholder text in the
                // URL.
                if(progress != null && progress.timestamp > -1) {
                   url=url.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", ""+progress.timestamp);
                }
                if(progress != null && progress.startMs >= 0) {
                    // The clickx macro receives progress.startMs and clicky receives
                    // progress.endMs.
                    url=url.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", ""+progress.startMs);
                }
                if(progress != null && progress.endMs >= 0) {
                    url=url.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", ""+progress.endMs);
                }
                lastUrl = url;
            }

            // Decoration applies to every URL, substituted or not, before it is parsed.
            lastUrl = StringUtils.decorateUrl(lastUrl);
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "decorated url=" + lastUrl);
            URL parsedUrl = null;
            HttpURLConnection connection = null;
            try {
                parsedUrl = new URL(lastUrl);
            } catch (MalformedURLException m) {
                // A malformed URL leaves parsedUrl null, so no connection is opened and the method
                // still returns true.
                Logger.debugWithData(LogChannel.ERRORS, TAG, "trackLoaderLoading", Logger.LogCategory.REPORTING_ADS,
                        "MalformedURLException::" + m.getMessage(), new HashMap<String, Object>() {{
                            put("trackLoaderURL", lastUrl);
                        }});
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, TAG, "Exception::" + e.getMessage());
            }
            if(parsedUrl != null) {
                try {
                    connection = (HttpURLConnection) parsedUrl.openConnection();
                    connection.setReadTimeout(30 * 1000);
                    connection.setInstanceFollowRedirects(true);
                } catch (IOException e) {
                    Logger.debug(LogChannel.ERRORS, TAG, "HttpURLConnection IOException::" + e.getMessage());
                } catch (Exception e) {
                    Logger.debug(LogChannel.ERRORS, TAG, "HttpURLConnection Exception::" + e.getMessage());
                }
            }
            if (connection != null) {
                int responseCode = 0;
                String errorMessage = "";
                // Taken before the request so both the success and the failure log can report its
                // duration in milliseconds.
                final long startLoadingTime = System.currentTimeMillis();
                Logger.debugWithData(LogChannel.NETWORK_REQUESTS, TAG, "trackLoaderLoading", Logger.LogCategory.REPORTING_ADS,
                        "OblenoTrackLoader -> load URL", new HashMap<String, Object>() {{
                            put("trackLoaderURL", lastUrl);
                        }});
                try {
                    // getResponseCode sends the request and blocks until the reply status is read.
                    responseCode = connection.getResponseCode();

                    Logger.debug(LogChannel.INFORMATIONAL, TAG, "Response:" + responseCode + " on:" + lastUrl);
                    // Only status 200 counts as success; a 204, for example, sets errorMessage to
                    // "response code= 204" and is reported as failed below.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger.debugWithData(LogChannel.NETWORK_REQUESTS, TAG, "trackLoaderFinished", Logger.LogCategory.REPORTING_ADS,
                                "connectionDidFinishLoading", new HashMap<String, Object>() {{
                                    put("trackLoaderURL", lastUrl);
                                    put("duration", System.currentTimeMillis() - startLoadingTime);
                                }});
                    }
                    else {
                        errorMessage = "response code= " + responseCode;
                    }
                } catch (IOException e) {
                    errorMessage = "IOException::response code= " + responseCode + " url: " + lastUrl + " error message: " + e.getMessage();
                    Logger.debug(LogChannel.ERRORS, TAG, errorMessage);
                } catch (Exception e) {
                    errorMessage = "Exception urlConnection.getResponseCode() ::" + "response code= " + responseCode + " error message: " + e.getMessage();
                    Logger.debug(LogChannel.ERRORS, TAG, errorMessage);
                } finally {
                    // a failed request is reported once, with the message of whatever went wrong
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        // If getResponseCode threw, responseCode is still 0 and the failure is
                        // logged with errorCode 0; the final copy lets the anonymous map read it.
                        final int finalResponseCode = responseCode;
                        Logger.debugWithData(LogChannel.ERRORS, TAG, "trackLoaderFailed", Logger.LogCategory.REPORTING_ADS,
                                errorMessage, new HashMap<String, Object>() {{
                                    put("trackLoaderURL", lastUrl);
                                    put("duration", System.currentTimeMillis() - startLoadingTime);
                                    put("errorCode", finalResponseCode);
                                }});
                    }
                    // Disconnect runs after the failure report on every path, including
                    // exceptions.
                    connection.disconnect();
                }
            }

        } else {
            Logger.debugWithInfo(LogChannel.ERRORS, TAG, "trackLoaderLoading",
                    Logger.LogCategory.REPORTING_ADS, "MalformedURLException:: empty url for event: " + te.name);
            // No request is made for an empty base URL; this is the only path that returns false.
            return false;
        }
        return true;
    }
}
