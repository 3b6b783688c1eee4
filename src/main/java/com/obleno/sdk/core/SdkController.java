/*
 * Runs the SDK's stream session. initialize loads RemoteSettings from shared preferences, looks up
 * the advertising ID, and starts a background settings load whose callback starts sonar, location
 * and monitoring. decorateUrlWithParams appends tracking, location, consent, sonar and capability
 * parameters to stream URLs, and keeps the MetadataConfig that startSession later reads to begin
 * metadata long polling. startSession also starts timer-driven metrics pings and the companion
 * refresh, and stopSession undoes these. onMetadata turns in-stream adwData into an ad break,
 * whose start and end, like interactive-ad events, reach the app's weakly held listener on the
 * main thread.
 */
package com.obleno.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.obleno.sdk.Ad;
import com.obleno.sdk.AdSdk;
import com.obleno.sdk.MediaParams;
import com.obleno.sdk.MetadataConfig;
import com.obleno.sdk.MetadataEntry;
import com.obleno.sdk.MetadataListener;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.SdkParams;
import com.obleno.sdk.ads.AdMetadata;
import com.obleno.sdk.ads.TimedUrls.AdBreakManager;
import com.obleno.sdk.ads.TimedUrls.CompanionAdManager;
import com.obleno.sdk.ads.TimedUrls.MetadataStream;
import com.obleno.sdk.alert.AdInfoListener;
import com.obleno.sdk.alert.InteractiveAdController;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.monitoring.MonitoringManager;
import com.obleno.sdk.sender.Delayable;
import com.obleno.sdk.sonar.SonarManager;
import com.obleno.sdk.sonar.SonarManager.PayloadFormat;
import com.obleno.sdk.sonar.SonarDataCollector;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.model.AdRequester;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The controller serves as its own callback and location tracker: it passes itself to
 * InteractiveAdController and to LocationHelper, so their events come back into onEvent and
 * onLocationChanged.
 */
public class SdkController extends ConsentStatus
        implements SdkSettings, SessionHandler, LocationTracker, SdkEvent.SessionListener, InteractiveAdController.EventCallback {

    /**
     * The application context, used for preferences, the advertising ID lookup, location providers
     * and the UI mode lookup.
     */
    Context appContext;
    /**
     * The app's session listener, held weakly and read only through getListener. While it is unset
     * or has been collected, events are dropped.
     */
    public WeakReference<SdkEvent.SessionListener> listenerRef = null;
    public MediaParams mediaParams;
    public SdkConfig adSession = null;
    public boolean sessionActive = false;
    public boolean locationEnabled = true;
    public AdRequester dataProvider;
    /**
     * An optional downstream listener. onLocation forwards each non-null fix to it after the
     * location state has been updated.
     */
    public LocationTracker locationListener;
    /**
     * Times the current ad break. onMetadata starts it, the INTERACTION_AD_EXTENDED handler
     * lengthens it, and stopSession finishes it at once.
     */
    public AdBreakManager adBreakTracker;
    public InteractiveAdController adMetadataHandler;
    /**
     * Per-controller state read while decorating URLs: the location status code, the coordinates,
     * the advertising-ID fields and the player id.
     */
    public LocationState location;

    public CompanionAdManager companionAdManager;
    /**
     * A null provider, or a negative update interval from it, turns location off entirely (see
     * shouldSkipLocation).
     */
    public SdkParams.GpsProvider gpsIntervalProvider;
    /**
     * The number of seconds between metrics pings. startPinging multiplies it by 1000 for the
     * Timer period, and pingTick uses it for its spacing check.
     */
    public int pingInterval;
    /**
     * A local opt-out for sonar. Even when it is false, sonar stays off unless the remote
     * sonarEnabled setting is true.
     */
    public boolean sonarDisabledFlag;
    public RemoteSettings settings;
    /**
     * The ad break in progress, set by onMetadata and onAdStarted and cleared by onAdFinished. It
     * is null between breaks.
     */
    protected AdMetadata currentAdBreak;
    /**
     * The stream URL passed to startSession. sendPing copies its query string onto the metrics
     * URL, and stopSession releases it.
     */
    protected String metricsUrlParams;
    /**
     * Set by startSession, which returns at once while it is true. pingTick reads it to decide
     * whether to ping or to cancel its timer.
     */
    protected boolean pingRunning;
    /**
     * The listeningSessionID query value taken from the Location header of the last ping redirect.
     */
    protected String listeningSessionId;
    /**
     * Null until a redirect supplies a URL that carries listeningSessionID. While it is null,
     * sendPing rebuilds the URL from settings on every attempt.
     */
    protected URL pingUrl;
    protected Timer pingTimer;
    /**
     * The elapsedRealtime of the last ping round. Zero makes the next tick ping whatever the
     * interval.
     */
    protected long lastPingTime;
    /**
     * A cookie jar used only for pings, separate from the process-wide CookieHandler, and
     * accepting every cookie. startSession replaces it with an empty one each time it starts
     * pinging.
     */
    CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Kept as fields so that every exit from sendPing can close the stream and disconnect.
     */
    InputStream responseStream = null;
    HttpURLConnection connection;
    private WeakReference<Delayable> adBreakRef;
    private MetadataStream liveReporter;
    private Application application;
    /**
     * The last non-null MetadataConfig passed to decorateUrlWithParams. startSession reads it to
     * decide whether to start long polling, and stopSession reads it to decide whether to release
     * the session.
     */
    private MetadataConfig dataConfig;

    /**
     * Created on the first startLocation call that gets past shouldSkipLocation. Later calls keep
     * the same helper.
     */
    private LocationHelper locationRequester;

    /**
     * A null sdkParams falls back to a default SdkParams. The consent flag is written to a static
     * field of ConsentStatus, so it applies to every controller, not just this one.
     */
    protected SdkController(Application application, SdkParams sdkParams) {
        this.application = application;
        this.appContext = application.getApplicationContext();
        this.location = new LocationState();
        // LOC_NOI is the starting status and the one startLocation restores when location is
        // skipped. A fix changes it to LOC_OK, and a disabled provider changes it to LOC_NOE.
        this.location.locationStatus = "LOC_NOI";
        this.pingRunning = false;
        this.metricsUrlParams = null;
        this.pingUrl = null;
        this.listeningSessionId = null;
        this.pingTimer = null;
        this.lastPingTime = 0;

        SdkParams params = sdkParams != null ? sdkParams : new SdkParams();
        this.gpsIntervalProvider = params.gpsIntervalProvider;
        this.pingInterval = params.pingInterval;
        this.sonarDisabledFlag = params.sonarDisabled;
        ConsentStatus.consentEnabled = params.consentEnabled;
        this.companionAdManager = new CompanionAdManager();
        this.adBreakTracker = new AdBreakManager();
        // Links the tracker to the app's events. A start stores the break, loads its companion ads
        // and posts AD_BREAK_STARTED. An end refreshes the companions, clears currentAdBreak and
        // posts AD_BREAK_ENDED.
        this.adBreakTracker.addListener(new AdBreakManager.Listener() {
            @Override
            public final void onAdStarted(AdMetadata adBreak) {
                SdkController.this.currentAdBreak = adBreak;
                SdkController.this.companionAdManager.load(adBreak, null);
                SdkController.this.postEvent(SdkEvent.EventType.AD_BREAK_STARTED, SdkController.this.currentAdBreak);
            }

            @Override
            public final void onAdFinished(boolean completed) {
                SdkController.this.companionAdManager.refresh(completed);
                // The break is captured before the field is cleared, so that both events still
                // carry it.
                Ad adBreak = SdkController.this.currentAdBreak;
                SdkController.this.currentAdBreak = null;
                // adEnded is set by the INTERACTION_AD_EXTENDED branch of onEvent. When it is set,
                // the extended-finished event is posted before AD_BREAK_ENDED.
                if (SdkController.this.adBreakTracker.adEnded) {
                    SdkController.this.postEvent(SdkEvent.EventType.INTERACTION_AD_EXTENDED_FINISHED, adBreak);
                }
                SdkController.this.postEvent(SdkEvent.EventType.AD_BREAK_ENDED, adBreak);
            }
        });
        AppStateProvider appStateProvider = new AppStateProvider(application);
        this.adMetadataHandler = new InteractiveAdController(this.appContext, this, this, appStateProvider);
        // A shared instance, which initialize then fills from preferences.
        this.settings = RemoteSettings.getInstance();
    }

    // Base64 of the current timestamp XOR-ed with a fixed mask, sent as "repokey".
    protected static String getBase64XORTimestamp() {
        // The XOR result is written as a decimal string before being Base64-encoded. For example,
        // a result of 5 becomes the text "5", which encodes to "NQ==".
        long xor = StringUtils.getTimestamp() ^ 0xce598f0dL;
        String encoded;
        try {
            // Without NO_WRAP a trailing line break would end up inside the
            // URL-encoded repokey value.
            encoded = Base64.encodeToString(Long.toString(xor).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Logger.debug(LogChannel.ERRORS, "getBase64XORTimestamp", "error: " + e);
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            encoded = null;
        }
        return encoded;
    }

    /**
     * Wraps the type and the ad break in an AdEventInfo, then sends it through onEvent's
     * main-thread delivery.
     */
    private void postEvent(SdkEvent.EventType eventType, Ad ad) {
        onEvent(new AdEventInfo(eventType, ad));
    }

    @Override
    public void onEvent(final SdkEvent event) {
        if (getListener() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    SdkEvent.SessionListener listener = SdkController.this.getListener();
                    if (listener != null) {
                        try {
                            listener.onEvent(event);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public AdMetadata getAdBreakData() {
        return this.currentAdBreak;
    }

    @Override
    public void onEvent(final SdkEvent.EventType eventType, final Map map, final InteractiveEventList interactiveEventList) {
        if (eventType == SdkEvent.EventType.INTERACTION_AD_EXTENDED && map != null) {
            AdBreakManager adBreakManager = this.adBreakTracker;
            // mediaFileDuration must be a numeric string in milliseconds. If it is missing or not
            // a number, parseLong throws out of this method, and nothing is posted.
            long duration = Long.parseLong((String) map.get("mediaFileDuration"));
            adBreakManager.adEnded = true;
            adBreakManager.pause();
            // The new length is counted from what has already played. For example, 12000 ms played
            // plus a 30000 ms media file gives a durationMillis of 42000. The change is made
            // between pause and resume.
            adBreakManager.durationMillis = adBreakManager.playedMillis + duration;
            adBreakManager.resume();
            AdMetadata adMetadata = this.currentAdBreak;
            URL url = null;
            try {
                // A missing or malformed mediaFile leaves url null. That only skips the skipInfo
                // update below; the event is still posted.
                url = new URL((String) map.get("mediaFile"));
            } catch (Exception ignored) {
            }
            // skipInfo is built only after the listener got this event, and never for server-side
            // ads, so it may still be missing here; the event is posted all the same.
            if (url != null && adMetadata != null && adMetadata.skipInfo != null) {
                List<URL> urls = adMetadata.skipInfo.getUrls();
                // index becomes this file's position in the skip URL list. A URL that is not in
                // the list leaves index unchanged.
                if (urls.contains(url)) {
                    adMetadata.skipInfo.index = urls.indexOf(url);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                SdkEvent.SessionListener listener = SdkController.this.getListener();
                if (listener != null) {
                    try {
                        // currentAdBreak is read when the Runnable runs, not when the event
                        // arrived, so it can already differ.
                        listener.onEvent(new AdEventInfo(eventType, SdkController.this.currentAdBreak));
                    } catch (Throwable ignored) {
                    }
                }
                // This is checked again on the main thread. If the break ended before the Runnable
                // ran, currentAdBreak is null and no skip info is built.
                if (eventType == SdkEvent.EventType.INTERACTION_AD_EXTENDED && map != null && SdkController.this.currentAdBreak != null) {
                    SdkController.this.currentAdBreak.buildSkipInfo(interactiveEventList);
                }
            }
        });
    }

    private SdkEvent.SessionListener getListener() {
        if (this.listenerRef != null) {
            return this.listenerRef.get();
        }
        return null;
    }

    /**
     * Sonar runs only when the local flag is off and the remote setting turns it on.
     */
    private boolean isSonarDisabled() {
        return this.sonarDisabledFlag || !this.settings.sonarEnabled;
    }

    /**
     * True when there is no interval provider, when its interval is negative, or when geolocation
     * is turned off remotely. An interval of 0 still counts as enabled.
     */
    private boolean shouldSkipLocation() {
        return this.gpsIntervalProvider == null || this.gpsIntervalProvider.getUpdateInterval() < 0 || !this.settings.geolocationEnabled;
    }

    /**
     * Replaces any timer already running. The first tick comes after 100 ms, then one every
     * pingInterval seconds at a fixed rate. pingInterval must be positive, because a period of 0
     * or less makes scheduleAtFixedRate throw IllegalArgumentException.
     */
    private void startPinging() {
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer = null;
        }
        this.pingRunning = true;
        this.pingTimer = new Timer();
        this.pingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                SdkController.this.pingTick();
            }
        }, 100L, this.pingInterval * 1000);
    }

    /**
     * Runs on the Timer thread. Once pingRunning is false, the next tick cancels the timer and
     * drops it. Otherwise the tick pings when none has been sent yet, or when more than
     * (pingInterval - 1) s have passed. With pingInterval 30, a tick 29.5 s after the last ping
     * sends one, and a tick 28.9 s after does not.
     */
    protected final void pingTick() {
        if (this.pingRunning) {
            if (this.lastPingTime == 0 || SystemClock.elapsedRealtime() - this.lastPingTime > (this.pingInterval - 1) * 1000) {
                // Makes up to five attempts back to back and stops at the first that returns true.
                // After a redirect that carried listeningSessionID, the next attempt goes straight
                // to the new pingUrl.
                for (int i = 0; i < 5 && !sendPing(); i++) {
                }
                Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "PING REQUEST: " + this.pingUrl);
                // This is updated even when all five attempts failed, so a failing server is tried
                // again at the next interval, not on every tick.
                this.lastPingTime = SystemClock.elapsedRealtime();
                return;
            }
            return;
        }
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
        }
        this.pingTimer = null;
    }

    // Returns false when the ping has to be sent again, e.g. after a redirect or a cancelled request.
    private boolean sendPing() {
        // Pings are still sent without media params; only the contenttype and downloadtype
        // parameters are left out.
        if (this.mediaParams == null) {
            Logger.debug(LogChannel.DEVELOPER_ERRORS, "OblenoSDK", "Call OblenoSDK.setMetricsRequestParameters() in order to use metrics properly.");
        }
        boolean redirected = false;
        boolean cancelled = false;
        try {
            try {
                URL url = this.pingUrl;
                if (url == null) {
                    String urlString = this.settings.metricsUrl;
                    if (urlString.contains("?")) {
                        urlString = urlString + "&" + this.metricsUrlParams.substring(this.metricsUrlParams.indexOf("?") + 1);
                    } else {
                        urlString = urlString + this.metricsUrlParams.substring(this.metricsUrlParams.indexOf("?"));
                    }
                    if (this.mediaParams != null) {
                        // Makes sure there is a separator before the media parameters, since the
                        // copied query may or may not end with '&'.
                        if (urlString.charAt(urlString.length() - 1) != '&') {
                            urlString = urlString + '&';
                        }
                        urlString = urlString + "aw_0_1st.contenttype=" + this.mediaParams.contentType.getValue() + "&aw_0_1st.downloadtype=" + this.mediaParams.downloadType.getValue();
                    }
                    url = new URL(urlString);
                    Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "urlstr: " + urlString);
                }
                // A URL with a space is not sent. cancelled makes this return false, which
                // pingTick counts as a failed attempt.
                if (url.toString().contains(" ")) {
                    Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Ping URL contains whitespaces, cancelling request");
                    cancelled = true;
                } else {
                    this.connection = (HttpURLConnection) url.openConnection();
                    // Cookies stored for this URL by earlier pings become request headers. Several
                    // values under one header name are joined with ';'.
                    Map<String, List<String>> map = this.cookieManager.get(url.toURI(), new TreeMap<String, List<String>>());
                    for (String headerName : map.keySet()) {
                        StringBuilder sb = new StringBuilder();
                        for (String value : map.get(headerName)) {
                            if (sb.length() > 0) {
                                sb.append(';');
                            }
                            sb.append(value);
                        }
                        this.connection.addRequestProperty(headerName, sb.toString());
                    }
                    this.connection.setRequestProperty("connection", "close");
                    this.connection.addRequestProperty("User-Agent", userAgent);
                    this.connection.setReadTimeout(10000);
                    // Redirects are not followed, so that the Location header can be read for a
                    // new listening session id.
                    this.connection.setInstanceFollowRedirects(false);
                    this.connection.connect();
                    // Response headers, including any Set-Cookie on a redirect, go into the ping
                    // cookie jar before the status is examined.
                    this.cookieManager.put(url.toURI(), this.connection.getHeaderFields());
                    int responseCode = this.connection.getResponseCode();
                    String locationHeader = this.connection.getHeaderField("Location");
                    if (locationHeader == null) {
                        Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Null Location header");
                    } else {
                        Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Location header is " + locationHeader);
                    }
                    // Only 301, 302 and 303 with a Location header count as redirects.
                    // listeningSessionId is overwritten each time, with null when the parameter is
                    // absent, and in that case pingUrl keeps its old value.
                    if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) && locationHeader != null) {
                        this.listeningSessionId = Uri.parse(locationHeader).getQueryParameter("listeningSessionID");
                        if (this.listeningSessionId != null) {
                            this.pingUrl = new URL(locationHeader);
                            Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "New listeningSessionID is " + this.listeningSessionId);
                        } else {
                            Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Null received listeningSessionID");
                        }
                        redirected = true;
                    }
                    // For 4xx and 5xx status codes getInputStream throws, and control moves to the
                    // catch below.
                    this.responseStream = this.connection.getInputStream();
                    Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "HTTP connection response: " + responseCode);
                }
                if (this.responseStream != null) {
                    try {
                        this.responseStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                // True only for a plain response: neither cancelled nor redirected.
                return !cancelled && !redirected;
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, "OblenoSDK", e.getClass().getSimpleName() + ": " + e.getMessage());
                if (this.responseStream != null) {
                    try {
                        this.responseStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                return !redirected;
            }
        } catch (Throwable th) {
            if (this.responseStream != null) {
                try {
                    this.responseStream.close();
                } catch (IOException ignored) {
                }
            }
            if (this.connection != null) {
                this.connection.disconnect();
            }
            throw th;
        }
    }

    /**
     * Decorates a URL with no MetadataConfig of its own.
     */
    public final String decorateUrl(String url) {
        return decorateUrlWithParams(url, null);
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocation(location);
    }

    public final String decorateUrlWithParams(String url, MetadataConfig metadataConfig) {
        if (metadataConfig != null && (metadataConfig.metadataListener != null || metadataConfig.liveReporting)) {
            // Installs a process-wide CookieManager when none is set, because startSession looks
            // for the AISSessionId cookie through CookieHandler.getDefault().
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
        }
        // The configuration is kept for startSession, which starts the long-poll from it. A call
        // without one (tracking URLs) leaves the kept one in place.
        if (metadataConfig != null) {
            this.dataConfig = metadataConfig;
        }
        if (this.adMetadataHandler != null) {
            // The handler always gets the kept configuration, which is null until some call has
            // passed one.
            this.adMetadataHandler.metadataConfig = this.dataConfig;
        }
        try {
            if (!url.contains("?")) {
                url = url + "?";
            }
            if (!url.endsWith("?")) {
                url = url + "&";
            }
            url = url + "aw_0_1st.version=" + URLEncoder.encode(AdSdk.getVersion(), "UTF-8") + "&";
            if (this.dataConfig != null && this.dataConfig.liveReporting) {
                // repokey is sent only while the kept configuration has live reporting turned on.
                url = url + "repokey=" + URLEncoder.encode(getBase64XORTimestamp(), "UTF-8") + "&";
            }
            url = url + "aw_0_1st.ts=" + URLEncoder.encode("" + StringUtils.getTimestamp(), "UTF-8") + "&";
            if (this.location.playerId != null && !this.location.playerId.isEmpty()) {
                url = url + "aw_0_1st.playerid=" + URLEncoder.encode(this.location.playerId, "UTF-8") + "&";
            }
            // listenerId starts as an empty string, so the id and the lmt flag are left out until
            // the advertising ID lookup stores a non-empty value. lmt is 1 when ad tracking is
            // limited.
            if (this.location.listenerId != null && !this.location.listenerId.get().isEmpty()) {
                url = url + "aw_0_awz.listenerid=" + URLEncoder.encode(this.location.listenerId.get(), "UTF-8") + "&";
                url = url + "aw_0_req.lmt=" + (this.location.adTrackingAllowed ? "0" : "1") + "&";
            }
            // Takes the last known fix first, so the URL carries the newest cached position. When
            // the provider is off, the status becomes LOC_NOE, but coordinates from an earlier fix
            // are still sent.
            if (!shouldSkipLocation()) {
                if (LocationHelper.isProviderEnabled(this.appContext)) {
                    Location lastKnownLocation = LocationHelper.getLastKnownLocation(this.appContext);
                    if (lastKnownLocation != null) {
                        onLocation(lastKnownLocation);
                    }
                } else {
                    this.location.locationStatus = "LOC_NOE";
                }
                // Double.MAX_VALUE marks a coordinate that was never set. Each coordinate is
                // formatted with settings.gpsDecimalNumbers decimals, which default to 4.
                if (this.location.latitude != Double.MAX_VALUE && this.location.longitude != Double.MAX_VALUE) {
                    int decimals = this.settings.gpsDecimalNumbers;
                    url = url + "aw_0_1st.gpslat=" + URLEncoder.encode(StringUtils.formatCoordinate(this.location.latitude, decimals), "UTF-8") + "&";
                    url = url + "aw_0_1st.gpslong=" + URLEncoder.encode(StringUtils.formatCoordinate(this.location.longitude, decimals), "UTF-8") + "&";
                } else {
                    Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "GPS location unknown, skipping parameters");
                }
            }
            if (hasConsent()) {
                url = url + getConsentParam() + "&";
            }
            // companionAds=true is added only when a companion base URL exists and at least one
            // companion view is registered.
            if (CompanionAdManager.buildBaseUrl() != null && companionAdManager.views.size() > 0) {
                url = url + "companionAds=true&";
            }
            // The sonar status is SON_NOI when sonar is off, SON_NOA when it is on but no profile
            // URL came back, and SON_OK when the profile decorator returned a URL, which then
            // replaces url entirely.
            String sonarStatus = "SON_NOI";
            if (!isSonarDisabled()) {
                sonarStatus = "SON_NOA";
                SonarManager.ProfileDecorator profileDecorator = SonarManager.getInstance().profileDecorator;
                String profileUrl;
                if (profileDecorator != null && profileDecorator.enabled) {
                    profileUrl = profileDecorator.decorate(url);
                } else {
                    profileUrl = null;
                }
                if (profileUrl != null) {
                    sonarStatus = "SON_OK";
                    url = profileUrl;
                }
            }
            // The interactive-ad capability flags are built on a copy, which then replaces url.
            if (this.settings.interactiveAdsEnabled) {
                // After the sonar step, url may not end with '&', so one is added only when it is
                // missing.
                String capabilities = (url.endsWith("&") ? url : url + "&") + "sdkiad=1&";
                Context context = this.adMetadataHandler.context;
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                // "call=1" is sent only on devices that have telephony.
                if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    capabilities = capabilities + "call=1&";
                }
                Intent intent = new Intent();
                // The intent is never started, only resolved, to learn whether some app opens
                // pkpass files.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setDataAndType(Uri.parse("http://0.0.0.0/0.pkpass"), "application/vnd.apple.pkpass");
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    capabilities = capabilities + "pkpass=1&";
                }
                // inAppNotif=1 is added when the app state provider holds a pending notification.
                if (this.adMetadataHandler.appStateProvider.pendingNotification != null) {
                    capabilities = capabilities + "inAppNotif=1&";
                }
                if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    capabilities = capabilities + "wrt_ext_storage=1&";
                }
                // RECORD_AUDIO adds both mic=1 and speech=1. The permissions summary from
                // SonarDataCollector is appended either way.
                String withPermissions = (context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED
                        ? capabilities + "mic=1&speech=1&" : capabilities)
                        + "aw_0_req.permissions=" + SonarDataCollector.getPermissionsString(context) + "&";
                if (withPermissions != null) {
                    url = withPermissions;
                }
            }
            // Combines the location and sonar statuses, for example
            // aw_0_1st.suppstatus=LOC_OK-SON_NOA. It is added whether or not interactive ads are
            // on, and after the sonar step, so it also ends a profile-decorated URL.
            url = url + "aw_0_1st.suppstatus=" + URLEncoder.encode(this.location.locationStatus, "UTF-8") + "-" + URLEncoder.encode(sonarStatus, "UTF-8") + "&";
            url = url + "aw0_req.uiMode=" + StringUtils.getUiMode(this.appContext) + "&";
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "OblenoSDK", "Could not decorate url with reason:" + e.getMessage());
        }
        // Runs after the catch, so even a partly decorated URL loses its trailing '&'.
        if (url.charAt(url.length() - 1) == '&') {
            url = url.substring(0, url.length() - 1);
        }
        // When self-declared sonar is on and SonarManager has started but is not yet ready, the
        // finished URL is handed once to the sonar executor. ready is set before the handoff, so
        // later calls skip this step.
        if (!isSonarDisabled() && this.settings.sonarSelfDeclaredEnabled) {
            SonarManager instance = SonarManager.getInstance();
            if (instance.started && !instance.ready) {
                instance.ready = true;
                AdSdk.sonarExecutor.execute(new SonarManager.AdEvents(instance, url));
            }
        }
        Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "decorateURL: " + url);
        return url;
    }

    public Delayable getAdBreak() {
        if (this.adBreakRef != null) {
            return this.adBreakRef.get();
        }
        return null;
    }

    /**
     * Must run before URLs are decorated or sessions started, because it fills RemoteSettings from
     * preferences and then refreshes them in the background. On the main thread, the advertising
     * ID lookup goes to AdSdk.executor; on any other thread, it runs inline and blocks the caller.
     */
    public final void initialize() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                AdSdk.executor.execute(new ListenerIdUpdater(this));
            } catch (Exception e) {
                Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "obtainListenerId() exception=" + e.toString());
            }
        } else {
            this.location.listenerId.set(AdvertisingIdProvider.getAdvertisingId(this.appContext));
            this.location.adTrackingAllowed = !AdvertisingIdProvider.isLimitAdTrackingEnabled(this.appContext);
        }
        // Each value falls back to a built-in default when the preference is absent. By default
        // interactive ads and geolocation are on, metrics and sonar are off, and GPS uses 4
        // decimals.
        RemoteSettings config = this.settings;
        config.preferences = this.appContext.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE);
        config.interactiveAdsEnabled = config.preferences.getBoolean("sdk-interactive-ads-enabled", true);
        config.grServiceForNativeShakeEnabled = config.preferences.getBoolean("sdk-interactive-ads-grservice-enabled-for-native-shake", false);
        config.geolocationEnabled = config.preferences.getBoolean("sdk-geolocation-enabled", true);
        config.metricsEnabled = config.preferences.getBoolean("sdk-metrics-enabled", false);
        config.metricsUrl = config.preferences.getString("sdk-metrics-url", "http://metrics.example/metrics/sdk_update");
        config.fallbackRefreshInterval = config.preferences.getInt("sdk-fallback-refresh-interval", 30000);
        config.timeoutCompanionRequest = config.preferences.getInt("sdk-timeout-companion-request", 5000);
        config.impressionRequestsTimeout = config.preferences.getInt("sdk-impression-requests-timeout", 5000);
        config.uniqueHostImpressionRequestInterval = config.preferences.getInt("sdk-unique-host-impression-request-interval-ms", 30000);
        config.impressionRequestsMaxInterval = config.preferences.getInt("sdk-impression-requests-max-interval-ms", 100000);
        config.impressionRequestsQueueByteSize = config.preferences.getInt("sdk-impression-requests-queue-byte-size", 5000000);
        config.impressionRequestsMaxAgeHours = config.preferences.getInt("sdk-impression-requests-max-age-hours", 720);
        config.sonarEnabled = config.preferences.getBoolean("sdk-sonar-enabled", false);
        config.sonarBaseUrl = config.preferences.getString("sdk-sonar-base-url", "https://collector.example");
        config.sonarProfileEnabled = config.preferences.getBoolean("sdk-sonar-profile-enabled", true);
        config.sonarDynamicUploadInterval = config.preferences.getLong("sdk-sonar-dynamic-upload-interval", 30000L);
        config.sonarPollingInterval = config.preferences.getLong("sdk-sonar-polling-interval", 120000L);
        config.sonarPollingAdBreakInterval = config.preferences.getLong("sdk-sonar-polling-ad-break-interval", 5000L);
        config.sonarDynamicCollectTime = config.preferences.getLong("sdk-sonar-dynamic-collect-time", 120000L);
        config.sonarDynamicCheckInterval = config.preferences.getLong("sdk-sonar-dynamic-check-interval", 3600000L);
        config.sonarSelfDeclaredEnabled = config.preferences.getBoolean("sdk-sonar-self-declared-enabled", true);
        config.sonarTrackingEnabled = config.preferences.getBoolean("sdk-sonar-tracking-enabled", true);
        config.sonarGlobalDataFormat = PayloadFormat.fromString(config.preferences.getString("sdk-sonar-global-data-format", PayloadFormat.JSON.toString()));
        // This format has no default: an absent preference passes null to
        // PayloadFormat.fromString.
        config.sonarDynamicDataFormat = PayloadFormat.fromString(config.preferences.getString("sdk-sonar-dynamic-data-format", null));
        config.sonarAppListCollection = config.preferences.getBoolean("sdk-sonar-applist-collection", false);
        config.sonarTrackingInterval = config.preferences.getLong("sdk-sonar-tracking-interval", 600000L);
        config.maxWrapperRedirects = config.preferences.getInt("sdk-max-wrapper-redirects", 100);
        config.gpsDecimalNumbers = config.preferences.getInt("sdk-gps-decimal-numbers", 4);
        config.dfpSupportEnabled = config.preferences.getBoolean("sdk-enable-dfp-support", false);
        config.gpsUpdateInterval = config.preferences.getLong("sdk-gps-update-interval", 86400000L);
        config.remoteConfig = null;
        config.remoteConfigSource = null;
        config.onPreferencesLoaded();
        // Monitoring starts here with the values from preferences, and again in the callback below
        // once the remote load has finished or failed.
        MonitoringManager.start(this.application, this.settings.getMonitoringNodes());
        // The file LoadTask reads is named fileName plus .xml; string concatenation turns an unset
        // fileName into "null.xml".
        String fileName = this.location.fileName + ".xml";
        // onLoaded and onFailed run the same steps, so sonar, location and monitoring start
        // whether or not the remote load succeeded.
        RemoteSettings.Callback callback = new RemoteSettings.Callback() {
            @Override
            public final void onLoaded() {
                long updateInterval = -1;
                if (SdkController.this.gpsIntervalProvider != null) {
                    updateInterval = SdkController.this.gpsIntervalProvider.getUpdateInterval();
                }
                Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Init called: GpsUpdateInterval=" + updateInterval + ", pingInterval=" + SdkController.this.pingInterval + ", metricsURL=" + SdkController.this.settings.metricsUrl);
                CompanionAdManager.setDefaultRefresh(SdkController.this.settings.timeoutCompanionRequest);
                SdkController.this.companionAdManager.refreshPeriod = SdkController.this.settings.fallbackRefreshInterval;
                if (SdkController.this.isSonarDisabled()) {
                    Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.LogCategory.APP_LIFE_CYCLE, "sonar is disabled", new SonarDisabledParams(SdkController.this));
                } else {
                    SonarManager.Options options = SonarManager.getInstance().new Options();
                    options.profileEnabled = SdkController.this.settings.sonarProfileEnabled;
                    // Dynamic upload and polling are turned on only by intervals greater than 0,
                    // so a stored 0 turns them off.
                    options.dynamicEnabled = SdkController.this.settings.sonarDynamicUploadInterval > 0;
                    options.pollingEnabled = SdkController.this.settings.sonarPollingInterval > 0;
                    options.trackingEnabled = SdkController.this.settings.sonarTrackingEnabled;
                    Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.LogCategory.APP_LIFE_CYCLE, "'/profile' is " + (options.profileEnabled ? "enabled" : "disabled ") + ", '/dynamic' is " + (options.dynamicEnabled ? "enabled" : "disabled ") + ", '/tracking' is " + (options.trackingEnabled ? "enabled" : "disabled ") + ", '/train' is " + (SdkController.this.settings.sonarSelfDeclaredEnabled ? "enabled" : "disabled ") + ", '/pooling' is " + (SdkController.this.settings.sonarPollingInterval > 0 ? "enabled" : "disabled "), new SonarEnabledParams(SdkController.this));
                    SonarManager.getInstance().start(SdkController.this.appContext, SdkController.this.adBreakTracker, options);
                }
                SdkController.this.startLocation();
                MonitoringManager.start(SdkController.this.application, SdkController.this.settings.getMonitoringNodes());
            }

            @Override
            public final void onFailed() {
                long updateInterval = -1;
                if (SdkController.this.gpsIntervalProvider != null) {
                    updateInterval = SdkController.this.gpsIntervalProvider.getUpdateInterval();
                }
                Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Init called: GpsUpdateInterval=" + updateInterval + ", pingInterval=" + SdkController.this.pingInterval + ", metricsURL=" + SdkController.this.settings.metricsUrl);
                CompanionAdManager.setDefaultRefresh(SdkController.this.settings.timeoutCompanionRequest);
                SdkController.this.companionAdManager.refreshPeriod = SdkController.this.settings.fallbackRefreshInterval;
                if (SdkController.this.isSonarDisabled()) {
                    Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.LogCategory.APP_LIFE_CYCLE, "sonar is disabled", new SonarDisabledParams(SdkController.this));
                } else {
                    SonarManager.Options options = SonarManager.getInstance().new Options();
                    options.profileEnabled = SdkController.this.settings.sonarProfileEnabled;
                    options.dynamicEnabled = SdkController.this.settings.sonarDynamicUploadInterval > 0;
                    options.pollingEnabled = SdkController.this.settings.sonarPollingInterval > 0;
                    options.trackingEnabled = SdkController.this.settings.sonarTrackingEnabled;
                    Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.LogCategory.APP_LIFE_CYCLE, "'/profile' is " + (options.profileEnabled ? "enabled" : "disabled ") + ", '/dynamic' is " + (options.dynamicEnabled ? "enabled" : "disabled ") + ", '/tracking' is " + (options.trackingEnabled ? "enabled" : "disabled ") + ", '/train' is " + (SdkController.this.settings.sonarSelfDeclaredEnabled ? "enabled" : "disabled ") + ", '/pooling' is " + (SdkController.this.settings.sonarPollingInterval > 0 ? "enabled" : "disabled "), new SonarEnabledParams(SdkController.this));
                    SonarManager.getInstance().start(SdkController.this.appContext, SdkController.this.adBreakTracker, options);
                }
                SdkController.this.startLocation();
                MonitoringManager.start(SdkController.this.application, SdkController.this.settings.getMonitoringNodes());
            }
        };
        // initialize returns before the remote settings are loaded. Sonar and location start only
        // from the callback.
        AdSdk.executor.execute(new RemoteSettings.LoadTask(this.settings, fileName, callback));
    }

    /**
     * Takes ad data out of a metadata entry. The ad text is whatever follows the last "adwData="
     * in rawData, or the whole trimmed rawData when only extraData mentions adwData. The parsed
     * break starts the tracker, and the ad text is cut from rawData. For example, "title=X
     * adwData=k=v" yields "k=v" and leaves rawData as "title=X ".
     */
    public final MetadataEntry onMetadata(MetadataEntry metadataEntry) {
        try {
            int adwDataIndex = metadataEntry.rawData != null ? metadataEntry.rawData.lastIndexOf("adwData=") : -1;
            int extraIndex = metadataEntry.extraData != null ? metadataEntry.extraData.lastIndexOf("adwData") : -1;
            if (adwDataIndex >= 0 || extraIndex >= 0) {
                String adwData = "";
                if (adwDataIndex >= 0) {
                    adwData = metadataEntry.rawData.substring(adwDataIndex + 8, metadataEntry.rawData.length());
                } else if (metadataEntry.rawData != null) {
                    // extraData only signals that ad data is present; the data itself is taken
                    // from rawData, and stays empty when rawData is null.
                    adwData = metadataEntry.rawData.trim();
                }
                Logger.debug(LogChannel.INFORMATIONAL, "adwStringData", adwData);
                AdMetadata adBreak = AdMetadata.parseKeyValues(adwData);
                this.currentAdBreak = adBreak;
                this.adBreakTracker.start(adBreak);
                if (this.settings.interactiveAdsEnabled) {
                    this.adMetadataHandler.handleAd(adBreak);
                }
                // Cutting the ad text out, or emptying rawData, means the caller gets the entry
                // without the ad data.
                if (adwDataIndex >= 0) {
                    metadataEntry.rawData = metadataEntry.rawData.substring(0, adwDataIndex);
                } else {
                    metadataEntry.rawData = "";
                }
            }
        } catch (Exception e) {
            // A parse or tracker failure is logged, and the entry is returned as it stood at that
            // point, possibly with rawData unchanged.
            Logger.debug(LogChannel.ERRORS, "OblenoSDK", "onMetadata exception e=" + e.toString());
        }
        return metadataEntry;
    }

    /**
     * Ignored while pingRunning is true, and stopSession clears it so that a later call can start
     * again. The flag is set even when metrics are off, so it also guards the long polling and
     * companion setup.
     */
    public final void startSession(String url) {
        if (this.pingRunning) {
            return;
        }
        this.pingRunning = true;
        // Long polling starts only when url is non-empty, the default CookieManager holds a
        // non-empty AISSessionId cookie for url, and url has a host part. Each failed check is
        // logged and skips polling, but the rest of the session still starts.
        if (this.dataConfig != null && (this.dataConfig.metadataListener != null || this.dataConfig.liveReporting)) {
            MetadataStream metadataStream = new MetadataStream();
            this.liveReporter = metadataStream;
            MetadataConfig config = this.dataConfig;
            if (config.player == null && config.liveReporting) {
                String logTag = MetadataStream.logTag;
                Logger.debug(LogChannel.DEVELOPER_ERRORS, logTag, logTag + ": player can not be null for Live Reporting");
            }
            if (url != null && !url.isEmpty()) {
                if (CookieHandler.getDefault() == null) {
                    String logTag = MetadataStream.logTag;
                    Logger.debug(LogChannel.DEVELOPER_ERRORS, logTag, logTag + ": default Cookie Handler is not set ");
                } else {
                    boolean sessionCookieFound = false;
                    // Cookies for the stream URL are read from the process-wide store that
                    // decorateUrlWithParams installs when a configuration needs one.
                    Iterator<HttpCookie> it = ((CookieManager) CookieHandler.getDefault()).getCookieStore().get(URI.create(url)).iterator();
                    while (true) {
                        if (it.hasNext()) {
                            HttpCookie next = it.next();
                            if (!"AISSessionId".equals(next.getName())) {
                                continue;
                            } else if (next.getValue() != null && !next.getValue().isEmpty()) {
                                sessionCookieFound = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!sessionCookieFound) {
                        String logTag = MetadataStream.logTag;
                        Logger.debug(LogChannel.DEVELOPER_ERRORS, logTag, logTag + ": AISSessionId can not be null or empty ");
                    } else {
                        metadataStream.stopped = false;
                        metadataStream.clock = config.player;
                        metadataStream.liveReporting = config.liveReporting;
                        metadataStream.listeners.add(new WeakReference(config.metadataListener));
                        String[] split = url.split("/");
                        if (split.length < 3) {
                            String logTag = MetadataStream.logTag;
                            Logger.debug(LogChannel.DEVELOPER_ERRORS, logTag, logTag + ": urlString has invalid format");
                        } else {
                            String pollUrl = split[0] + "//" + split[2] + "/metadata?type=json&aw_0_1st.cb=" + StringUtils.getCacheBuster() + "&longPolling=true" + (metadataStream.liveReporting ? "&liveReporting=true" : "");
                            metadataStream.thread = new Thread(new MetadataStream.PollLoop(metadataStream, pollUrl));
                            metadataStream.thread.setPriority(Thread.MAX_PRIORITY);
                            metadataStream.thread.setName("com.obleno.MetadataLongPolling");
                            metadataStream.thread.start();
                        }
                    }
                }
            } else {
                String logTag = MetadataStream.logTag;
                Logger.debug(LogChannel.DEVELOPER_ERRORS, logTag, logTag + ": url can not be null or empty ");
            }
            // The interactive-ad listener is created on first use. It is registered on the stream
            // even when polling did not start, because liveReporter is set as soon as the
            // configuration asks for metadata.
            InteractiveAdController interactiveAdController = this.adMetadataHandler;
            if (interactiveAdController.eventListener == null) {
                interactiveAdController.eventListener = new AdInfoListener(interactiveAdController);
            }
            MetadataListener adInfoCallback = interactiveAdController.eventListener;
            // Listeners are held through weak references, so the stream does not keep them alive.
            this.liveReporter.listeners.add(new WeakReference(adInfoCallback));
        }
        // Kept for sendPing, which copies its query string, and for stopSession, which releases
        // it.
        this.metricsUrlParams = url;
        if (this.settings.metricsEnabled) {
            // Each session starts pinging from scratch: no redirect URL, no session id, an
            // immediate first ping and an empty cookie jar.
            this.pingUrl = null;
            this.listeningSessionId = null;
            this.lastPingTime = 0L;
            this.cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            startPinging();
        } else {
            Logger.debug(LogChannel.INFORMATIONAL, "OblenoSDK", "Metrics disabled, pings are not sent.");
        }
        // An active companion manager stops its timer and, if a zone id is set, schedules a
        // refresh 5000 ms into the session.
        if (companionAdManager.isActive()) {
            companionAdManager.stopTimer();
            if (companionAdManager.hasZoneId()) {
                companionAdManager.handler.postDelayed(companionAdManager.refreshRunnable, 5000L);
            }
        }
        SonarManager.getInstance().resume();
    }

    /**
     * Undoes startSession: it stops pings, schedules the companion out-of-context runnable, ends a
     * running break at once, stops long polling, releases the session and stops the interactive
     * detectors.
     */
    public final void stopSession() {
        // Clearing the flag also makes any tick that still fires cancel the timer.
        this.pingRunning = false;
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer = null;
        }
        if (companionAdManager.isActive()) {
            companionAdManager.stopTimer();
            companionAdManager.removeCleared();
            // Any pending out-of-context run is removed before a new one is posted, so only one is
            // queued. It runs after the configured out-of-context delay plus 2000 ms.
            companionAdManager.handler.removeCallbacks(companionAdManager.outOfContextRunnable);
            companionAdManager.postDelayed(companionAdManager.outOfContextRunnable, companionAdManager.config.outOfContextDelay + 2000L);
        }
        AdBreakManager adBreakManager = this.adBreakTracker;
        if (adBreakManager.adBreakActive) {
            // The pending finish callback is removed before finishAd(true) ends the break
            // immediately.
            adBreakManager.handler.removeCallbacks(adBreakManager.finishRunnable);
            adBreakManager.finishAd(true);
        }
        if (this.liveReporter != null) {
            this.liveReporter.stop();
            this.liveReporter = null;
        }
        // The session is released only when a metadata listener was configured and a stream URL
        // was recorded.
        if (this.dataConfig != null && this.dataConfig.metadataListener != null && this.metricsUrlParams != null) {
            StringUtils.releaseSession(this.metricsUrlParams);
        }
        if (this.settings.interactiveAdsEnabled) {
            this.adMetadataHandler.stopDetectors();
        }
    }

    /**
     * A non-null fix sets the status to LOC_OK, stores both coordinates and is forwarded to
     * locationListener. A null fix is only logged, and any earlier coordinates stay in place.
     */
    public final synchronized void onLocation(Location location) {
        if (location != null) {
            int decimals = this.settings.gpsDecimalNumbers;
            Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "got_location", Logger.LogCategory.APP_LIFE_CYCLE, "PROVIDER = " + location.getProvider() + " LON = " + StringUtils.formatCoordinate(location.getLongitude(), decimals) + " LAT = " + StringUtils.formatCoordinate(location.getLatitude(), decimals) + " ALT = " + location.getAltitude() + " SPD = " + location.getSpeed() + " BRG = " + location.getBearing() + " ACC = " + location.getAccuracy(), null);
            this.location.locationStatus = "LOC_OK";
            this.location.longitude = location.getLongitude();
            this.location.latitude = location.getLatitude();
            if (this.locationListener != null) {
                this.locationListener.onLocationChanged(location);
            }
        } else {
            Logger.debugWithInfo(LogChannel.ERRORS, "OblenoSDK", "location_error", Logger.LogCategory.APP_LIFE_CYCLE, "error getting location");
        }
    }

    /**
     * Called from both settings callbacks. When location is skipped, the status goes back to
     * LOC_NOI and nothing else happens. Otherwise it takes the last known fix and creates the
     * LocationHelper once, using the smaller of the provider's interval and
     * settings.gpsUpdateInterval. For example, 600000 and 86400000 give 600000.
     */
    public final void startLocation() {
        if (shouldSkipLocation()) {
            this.location.locationStatus = "LOC_NOI";
            Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "location_status", Logger.LogCategory.APP_LIFE_CYCLE, "loc is disabled", new HashMap<String, Object>() {
                {
                    put("location_enabled", 0);
                }
            });
            return;
        }
        Logger.debugWithData(LogChannel.INFORMATIONAL, "OblenoSDK", "location_status", Logger.LogCategory.APP_LIFE_CYCLE, "loc is enabled", new HashMap<String, Object>() {
            {
                put("location_enabled", 1);
            }
        });
        if (LocationHelper.isProviderEnabled(this.appContext)) {
            Location lastKnownLocation = LocationHelper.getLastKnownLocation(this.appContext);
            if (lastKnownLocation != null) {
                onLocation(lastKnownLocation);
            }
        } else {
            // With the provider off the status becomes LOC_NOE, but the LocationHelper below is
            // still created.
            this.location.locationStatus = "LOC_NOE";
        }
        if (this.locationRequester == null) {
            this.locationRequester = new LocationHelper(this.appContext, this, Math.min(this.gpsIntervalProvider.getUpdateInterval(), this.settings.gpsUpdateInterval), this.gpsIntervalProvider.getFallbackInterval());
        }
    }

    /**
     * A mutable holder shared through the controller. listenerId is an AtomicReference because
     * ListenerIdUpdater writes it on AdSdk.executor while URLs are being decorated. It starts as
     * an empty string, so no listener id is sent until the lookup has stored one.
     */
    public static final class LocationState {
        public String locationStatus;
        /**
         * Double.MAX_VALUE means there has been no fix yet. decorateUrlWithParams leaves out the
         * GPS parameters while either coordinate still holds it.
         */
        public double latitude = Double.MAX_VALUE;
        public double longitude = Double.MAX_VALUE;
        public boolean adTrackingAllowed;
        public String fileName;
        public String playerId;
        public AtomicReference<String> listenerId = new AtomicReference<>("");

        protected LocationState() {
        }
    }

}
