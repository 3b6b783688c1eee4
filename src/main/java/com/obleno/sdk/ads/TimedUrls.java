/*
 * Polls a metadata endpoint in a blocking loop and turns each answer into timed work on the main
 * thread. MetadataStream queues metadata items and hands each to listeners once the shared
 * Delayable clock reaches its timestamp. A base64 live-reporting block is parsed as VAST by
 * TimedUrls.Parser into tracking URLs keyed by millisecond offset, and ImpressionTracker fires
 * them as the clock passes each key. AdBreakManager separately runs one ad as a main-looper
 * countdown that can pause and resume, and tells listeners when the ad starts and finishes.
 * CompanionAdManager builds banner request URLs from the server config, consent state, listener id
 * and zone, loads them into weakly held views, and either refreshes them on a Timer or clears them
 * after an out-of-context delay. The metadata queue and the pending impression map are written by
 * the polling thread and read on the main thread, which is why they are concurrent collections.
 */
package com.obleno.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.MetadataListener;
import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.CompanionConfig;
import com.obleno.sdk.core.ConsentStatus;
import com.obleno.sdk.core.RefreshNotifier;
import com.obleno.sdk.impression.ImpressionManager;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.sender.Delayable;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.model.AdDataImpl;
import com.obleno.sdk.request.AdRequestManager;
import com.obleno.sdk.vast.VastAd;
import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.vast.tracking.VastTrackingEventTracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObleNo TimedUrls grouping urls by offset
 */
public final class TimedUrls {

    /**
     * list of urls grouped by offset
     */
    public Map<Long, List<String>> urlsByOffset;

    /**
     * private constructor for initialization
     * @param offset offset
     * @param duration duration
     * @param map urls
     */
    private TimedUrls(int offset, int duration, Map<Long, List<String>> map) {
        // Offset and duration are not stored; only the map is kept, as passed in, keyed by
        // absolute millisecond offsets whose URLs are due at that point.
        this.urlsByOffset = map;
    }

    /**
     * ObleNo TimedUrls.Parser. List of TimedUrls
     */
    public static final class Parser {

        /**
         * parse inputstream
         * @param input inputstream
         * @return list of TimedUrls
         */
        public static List<TimedUrls> parse(InputStream input) {
            // Returns one TimedUrls per parsed ad, or null when anything in the parse throws,
            // including a failed cast of the parser or of an ad to its implementation class;
            // callers must check for null as well as for an empty list.
            List<TimedUrls> ret;
            try {
                // The stream goes to the SDK's ad parser in server-side mode, and the cast
                // requires that parser to be an AdRequestManager.
                List<VastAd> ads = ((AdRequestManager) AdSdk.getAdParser()).parseAds(input, com.obleno.sdk.Ad.AdMode.SERVER_SIDE);
                ret = new ArrayList<>();
                for (VastAd ad : ads) {
                    Map<Long, List<String>> urlsByOffset = new HashMap<>();
                    // Position and duration arrive in seconds and become milliseconds here, in int
                    // arithmetic. For example, position 30 and duration 20 give offset 30000 and
                    // duration 20000.
                    int offset = ((AdDataImpl) ad).position * 1000;
                    int duration = ((AdDataImpl) ad).duration * 1000;
                    List<String> impressions = new ArrayList<>();

                    // Base URLs of the plain tracker list join the impression list, which is fired
                    // at the ad's own offset.
                    Iterator it = ((AdDataImpl) ad).dispatcher.trackingModel.events.iterator();
                    while(it.hasNext()) {
                        Tracker tracker = (Tracker) it.next();
                        impressions.add(tracker.getBaseUrl());
                    }
                    // Named tracking events are mapped to offsets within the ad; each value is
                    // cast to a list of VastTrackingEventTracker.
                    it = ((AdDataImpl) ad).dispatcher.trackingModel.trackingEvents.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<String, Object> entry = (Map.Entry) it.next();
                        // A fresh list per event, so each quartile key owns its own list; PollLoop
                        // later appends pending URLs to it in place.
                        List<String> urls = new ArrayList<>();
                        // Event names that are not one of the five matched keys leave eventIndex at -1 and
                        // fall through both switches, so they are silently skipped.
                        byte eventIndex = -1;
                        switch(entry.getKey()) {
                            case "start":
                                eventIndex = 0;
                                break;
                            case "firstquartile":
                                eventIndex = 1;
                                break;
                            case "midpoint":
                                eventIndex = 2;
                                break;
                            case "thirdquartile":
                                eventIndex = 3;
                                break;
                            case "complete":
                                eventIndex = 4;
                                break;
                        }
                        switch(eventIndex) {
                            case 0:
                                // Start trackers join the impression list instead of getting a key
                                // of their own, since both are due at the ad's offset; continue
                                // skips the urls list made for this entry.
                                Iterator it2 = ((List<VastTrackingEventTracker>) (List) entry.getValue()).iterator();

                                while(it2.hasNext()) {
                                    VastTrackingEventTracker tracker = (VastTrackingEventTracker) it2.next();
                                    impressions.add(tracker.getBaseUrl());
                                }
                                continue;
                            case 1:
                                it2 = ((List<VastTrackingEventTracker>) (List) entry.getValue()).iterator();
                                while(it2.hasNext()) {
                                    VastTrackingEventTracker tracker = (VastTrackingEventTracker) it2.next();
                                    urls.add(tracker.getBaseUrl());
                                }
                                // With the example numbers, 30000 + 20000 / 4 = 35000.
                                long firstQuartileOffset = offset + duration / 4;
                                urlsByOffset.put(firstQuartileOffset, urls);
                                break;
                            case 2:
                                it2 = ((List<VastTrackingEventTracker>) (List) entry.getValue()).iterator();
                                while(it2.hasNext()) {
                                    VastTrackingEventTracker tracker = (VastTrackingEventTracker) it2.next();
                                    urls.add(tracker.getBaseUrl());
                                }
                                // Midpoint: 30000 + 20000 / 2 = 40000 in the example.
                                long midpointOffset = offset + duration / 2;
                                urlsByOffset.put(midpointOffset, urls);
                                break;
                            case 3:
                                it2 = ((List<VastTrackingEventTracker>) (List) entry.getValue()).iterator();

                                while(it2.hasNext()) {
                                    VastTrackingEventTracker tracker = (VastTrackingEventTracker) it2.next();
                                    urls.add(tracker.getBaseUrl());
                                }
                                // Multiplying before dividing keeps the three quarters exact in
                                // integer math: 20000 * 3 / 4 = 15000, so 45000 in the example.
                                long thirdQuartileOffset = offset + duration * 3 / 4;
                                urlsByOffset.put(thirdQuartileOffset, urls);
                                break;
                            case 4:
                                it2 = ((List<VastTrackingEventTracker>) (List) entry.getValue()).iterator();
                                while(it2.hasNext()) {
                                    VastTrackingEventTracker tracker = (VastTrackingEventTracker) it2.next();
                                    urls.add(tracker.getBaseUrl());
                                }
                                // Complete lands at the ad's end, 50000 in the example.
                                long completeOffset = offset + duration;
                                urlsByOffset.put(completeOffset, urls);
                        }
                    }
                    // The impression list is put last, so with a zero duration, where every event
                    // key equals the offset, it replaces the quartile and complete lists stored at
                    // that same key.
                    urlsByOffset.put((long) offset, impressions);
                    ret.add(new TimedUrls(offset, duration, urlsByOffset));
                }
                return ret;
            } catch (Exception e) {
                ret = null;
            }
            return ret;
        }
    }

    /**
     * Runs a single ad as a countdown on the main looper: start arms finishRunnable for the
     * duration scaled by speed, pause banks the time played and disarms it, resume re-arms it for
     * what is left, and finishAd tells listeners the ad is over.
     */
    public static class AdBreakManager {
        private static final String logTag = "a$b";
        /**
         * Wall-clock time of the last start or resume; pause measures the played interval from
         * here.
         */
        public long lastResumeTime;
        /**
         * Play time banked across pauses, already multiplied by speed.
         */
        public long playedMillis;
        public long durationMillis;

        private List<Listener> listeners = new ArrayList<>();
        /**
         * Starts true so that pause does nothing before the first start; volatile so a write is
         * seen by other threads at once.
         */
        public volatile boolean paused = true;
        /**
         * Playback rate: the finish delay is the duration divided by speed, so at 2 a 10000 ms ad
         * finishes after 5000 ms.
         */
        public float speed = 1;
        public boolean adEnded = false;
        public boolean adBreakActive = false;

        /**
         * Every countdown posts to the main looper, so finishRunnable and the listener callbacks
         * it triggers run on the main thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        public interface Listener {
            void onAdStarted(AdMetadata ad);

            /**
             * callback for end of ad
             * @param finished false when the ad ended on its own timer
             */
            void onAdFinished(boolean finished);
        }

        /**
         * Fired by the handler when the countdown runs out; it reports false to the listeners.
         */
        public Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                finishAd(false);
            }
        };

        /**
         * Listeners are notified in the order they were added; the same listener added twice is
         * called twice.
         */
        public final void addListener(Listener listener) {
            this.listeners.add(listener);
        }

        /**
         * Ads without a positive duration are ignored: no listener hears of them and no state
         * changes.
         */
        public final void start(AdMetadata ad) {
            if ((ad != null) && (ad.getDurationMillis() > 0)) {
                beginAd(ad);
            }
        }

        /**
         * Listeners hear onAdStarted before the countdown is armed, and any countdown left from an
         * earlier ad is removed first, so only one finish is pending.
         */
        private void beginAd(AdMetadata ad) {
            this.adBreakActive = true;
            this.paused = false;
            this.adEnded = false;

            if (this.listeners != null) {
                for (Listener listener : this.listeners) {
                    listener.onAdStarted(ad);
                }
            }

            handler.removeCallbacks(this.finishRunnable);
            // When reached from start this is already true; the check keeps a zero-length ad from
            // arming a countdown.
            if (ad.getDurationMillis() > 0) {
                this.playedMillis = 0;
                this.lastResumeTime = System.currentTimeMillis();
                this.durationMillis = ad.getDurationMillis();
                // For example, 15000 ms at speed 1 posts the finish 15000 ms from now.
                handler.postDelayed(finishRunnable, (long) (this.durationMillis / this.speed));
            }

            Logger.debugWithInfo(LogChannel.INFORMATIONAL, logTag, "adStarted",
                    Logger.LogCategory.AD_BREAK_DETECTION, "AdBreakManager >>>>>> adStarted");
        }

        public final void pause() {
            // A second pause would bank the same interval again, so repeated calls return early.
            if (paused) {
                return;
            }
            this.paused = true;

            // The pending finish is dropped so that paused time does not count toward the ad, and
            // the interval since lastResumeTime is banked: resumed at 1000 and paused at 4000 at
            // speed 1 adds 3000 ms.
            handler.removeCallbacks(this.finishRunnable);

            // Play time counting ...

            this.playedMillis += (System.currentTimeMillis() - lastResumeTime) * speed;
            Logger.debug(LogChannel.INFORMATIONAL, logTag, "xxxxxxxxxxxxxxxx <<<<<>>>>> Ad " +
                    "TotalPlayedTime=" + this.playedMillis);
        }

        public final void resume() {
            // Resume applies only after a pause; while playing it returns early so the countdown
            // is not armed twice.
            if (!paused) {
                return;
            }
            this.paused = false;

            // A new interval starts here, to be banked by the next pause.
            this.lastResumeTime = System.currentTimeMillis();
            handler.removeCallbacks(finishRunnable);
            // The remaining time is the scaled duration less the banked play time: a 10000 ms ad
            // at speed 1 with 3000 ms played finishes 7000 ms after this call.
            handler.postDelayed(finishRunnable, (long) (this.durationMillis / speed) - this.playedMillis);
        }

        /**
         * Ends the ad and tells every listener. It does not touch the handler, so a finishRunnable
         * still pending stays posted until pause or a new start removes it.
         */
        public final void finishAd(boolean isListening) {
            this.adBreakActive = false;

            if (this.listeners != null) {
                for (Listener listener : this.listeners) {
                    listener.onAdFinished(isListening);
                }
            }

            this.adEnded = false;

            Logger.debugWithInfo(LogChannel.INFORMATIONAL, logTag, "adFinished",
                    Logger.LogCategory.AD_BREAK_DETECTION,
                    "AdBreakManager >>>>>> adFinished");
        }
    }

    /**
     * Loads companion banners into weakly held views and keeps them current. load sends each view
     * either the first creative's own resource or a request URL built from host, consent, listener
     * id and zone. refresh chooses between a periodic Timer reload and a delayed out-of-context
     * clear, and the notifier callback reloads whatever each view shows.
     */
    public final static class CompanionAdManager implements RefreshNotifier.Listener {

        private final String tag = CompanionAdManager.class.getSimpleName();

        /**
         * Weak references let views be collected while registered; cleared entries are pruned by
         * removeCleared, and isActive treats the manager as inactive while this list is empty.
         */
        public ArrayList<WeakReference<OblenoCompanionView>> views;
        /**
         * Source of both zone ids, the refresh switch and the out-of-context delay.
         */
        public CompanionConfig config;

        /**
         * Period of the refresh Timer in milliseconds, 30000 unless changed.
         */
        public int refreshPeriod;
        /**
         * Holds only the latest refresh Timer; stopTimer cancels it and sets it back to null.
         */
        private Timer refreshTimer;

        /**
         * Static, so it is shared by every instance; read from remote settings once when the class
         * is loaded, and setDefaultRefresh overwrites it.
         */
        public static int defaultRefresh;

        public Handler handler;

        /**
         * internal for setting default componion ad refresh
         * @param refresh time in milliseconds
         */
        public static void setDefaultRefresh(int refresh) {
            defaultRefresh = refresh;
        }

        static {
            defaultRefresh = RemoteSettings.getInstance().timeoutCompanionRequest;
        }

        public CompanionAdManager() {
            super();
            this.views = new ArrayList<>();
            this.config = new CompanionConfig();
            this.refreshPeriod = 30000;
            this.handler = new Handler(Looper.getMainLooper());
            // Registering here means each instance gets onRefresh calls from the notifier
            // singleton for as long as the notifier holds it.
            RefreshNotifier.getInstance().addListener(this);
        }

        /**
         * loads a companion banner ad by creating an ad request using its base params
         * @param ad AdMetadata with fetched params
         * @param view optional param to display fetched banner ad; if null, the banner is loaded into every registered view
         */
        public final void load(AdMetadata ad, OblenoCompanionView view) {
            // Nothing happens without a base URL and at least one registered view.
            if (!this.isActive()) {
                return;
            } else {

                // cancel (previously) scheduled refresh & cleanup
                this.handler.removeCallbacks(this.outOfContextRunnable);
                // A pending out-of-context clear and a running refresh Timer are cancelled first,
                // so neither overwrites the banner loaded now; load does not restart them itself.
                this.stopTimer();
                // With a view given, only that view is loaded; otherwise every live registered
                // view gets the same ad.
                if (view != null) {
                    this.loadBanner(ad, view);
                    return;
                }
                this.loadAllViews(ad);
            }
        }

        /**
         * sets refresh for the companion ad mngr
         * @param restart flag set true when companion ad refresh will be re-started
         */
        public final void refresh(boolean restart) {
            if (!this.isActive()) {
                return;
            } else {
                // With refresh off, the views are cleared after the configured out-of-context
                // delay plus 2500 ms, for example 10000 + 2500 = 12500 ms. With refresh on, the
                // Timer start is posted 2000 ms later only when a fallback zone id is set and
                // restart is false; with restart true nothing is scheduled.
                if (!this.config.refreshEnabled) {
                    // no refresh => cleanup & out of context logic
                    removeCleared();
                    // Removing first leaves a single clear pending when refresh is called
                    // repeatedly.
                    this.handler.removeCallbacks(this.outOfContextRunnable);
                    // Goes through postDelayed below, which posts nothing when outOfContextDelay
                    // is Long.MAX_VALUE.
                    this.postDelayed(this.outOfContextRunnable, this.config.outOfContextDelay + 2500);
                } else if (this.hasZoneId() && !restart) {
                    // two seconds delay before starting the refresh
                    this.postDelayed(this.refreshRunnable, 2000);
                }

            }
        }

        /**
         * @return a companion ad base url, or null when no server is configured
         */
        public static String buildBaseUrl() {
            // Returns null unless a server config with a host exists. One trailing slash is
            // trimmed from the host so the fixed path is not preceded by a doubled slash.
            if ((AdSdk.getServerConfig() != null) && (AdSdk.getServerConfig().host != null)) {
                String host = AdSdk.getServerConfig().host.trim();
                if (host.endsWith("/")) {
                    host = host.substring(0, host.length() - 1);
                }
                String baseUrl = AdSdk.getServerConfig().getScheme() + "://" + host + "/www/delivery/afr.php?";
                // The consent parameter is followed by '&', and without it the URL ends in '?', so
                // either way callers can append the next key=value pair directly.
                if (ConsentStatus.hasConsent()) {
                    baseUrl += ConsentStatus.getConsentParam() + "&";
                }
                return baseUrl;
            }
            return null;
        }

        /**
         * Prunes cleared references first, then loads each view still alive.
         */
        private void loadAllViews(AdMetadata ad) {
            this.removeCleared();
            Iterator<WeakReference<OblenoCompanionView>> it = this.views.iterator();

            while(it.hasNext()) {
                WeakReference<OblenoCompanionView> w = it.next();
                OblenoCompanionView view = w.get();
                if (view != null) {
                    this.loadBanner(ad, view);
                }
            }

        }

        /**
         * Returns a full request URL, or null when there is no base URL, no ad, an empty context,
         * or no zone id from either the ad or the config.
         */
        private String buildCompanionUrl(AdMetadata ad) {
            String zone = null;
            String ctx = null;
            String url = null;
            String baseUrl = buildBaseUrl();
            if ((baseUrl != null) && (ad != null)) {
                ctx = ad.getOblenoContext();
                // The ad's own companion zone id wins when non-empty; otherwise the configured
                // zone id is used.
                zone = ad.getCompanionZoneId() != null
                        && ad.getCompanionZoneId().length() > 0 ?
                        ad.getCompanionZoneId() :
                        this.getZoneId();
                baseUrl = CompanionAdManager.buildBaseUrl();
                if ((ctx != null) && (ctx.length() > 0)) {
                    url = baseUrl;
                    // The listener id parameter is left out when the SDK has none or it is empty.
                    if ((AdSdk.getListenerId() != null) && (AdSdk.getListenerId().length() > 0)) {
                        url += "aw_0_awz.listenerid=" + AdSdk.getListenerId() + "&";
                    }

                    if ((zone != null) && (zone.length() > 0)) {
                        url += "aw_0_1st.zoneid=" + zone + "&" +
                                "aw_0_1st.context=" + ctx;
                        // The cache buster goes last, so repeated requests for the same zone and
                        // context differ in their URL.
                        url += "&" + "aw_0_1st.cb=" + StringUtils.getCacheBuster();
                        return url;
                    } else {
                        Logger.debug(LogChannel.INFORMATIONAL, "CompanionAdManager",
                                "!!!!! Not OK! Invalid configuration!");
                    }
                }
            }
            return url;
        }

        private void loadBanner(AdMetadata ad, OblenoCompanionView view) {
            // Used only for the log below; true when the ad carries no creatives. ad is read here
            // before the view check, so it must not be null.
            final boolean isAfrRequest = ad.creatives == null || ad.creatives.size() <= 0;
            if (view == null) {
                return;
            }

            String trackUrl = null;
            boolean isVastResource = false;
            boolean isResourceTrackingUrl = false;

            if ((ad.creatives != null) && (ad.creatives.size() > 0)) {
                isVastResource = true;
            }

            String resourceText;
            if (isVastResource) {
                // Only the first creative is considered. It counts as directly loadable when it
                // has resource text that is HTML, or, for any other resource type, text that
                // passes the URL check.
                if (ad.creatives.get(0).resourceText != null && ad.creatives.get(0).resourceText.length() > 0) {
                    isResourceTrackingUrl = true;
                }

                if (isResourceTrackingUrl && ad.creatives.get(0).getResourceType() !=
                        CompanionAd.ResourceType.HTML_RESOURCE) {
                    isResourceTrackingUrl = StringUtils.isUrl(ad.creatives.get(0).resourceText);
                }
            }

            if (isResourceTrackingUrl) {
                Logger.debug(LogChannel.INFORMATIONAL, this.tag, "companion view resource " +
                        "directly loaded: "+ad.creatives.get(0).resourceText);
                // The view gets the ad itself plus the fallback URL; no request URL is built on
                // this path.
                view.displayAd(ad, this.buildFallbackUrl());
                resourceText = ad.creatives.get(0).resourceText;
            } else {
                // Without a companion banner there is no primary URL, so only the fallback can be
                // requested.
                if (ad.hasCompanionBanner()) {
                    trackUrl = this.buildCompanionUrl(ad);
                }

                String fallbackUrl = this.buildFallbackUrl();
                String secondaryUrl = null;
                // With no primary URL the fallback is promoted to primary and no secondary is
                // sent; with a primary URL the fallback, possibly null, becomes the secondary.
                // Both end up null when neither can be built.
                if ((trackUrl == null) && (fallbackUrl != null)) {
                    trackUrl = fallbackUrl;
                } else {
                    secondaryUrl = fallbackUrl;
                }

                view.loadFromRequest(trackUrl, secondaryUrl);
                resourceText = trackUrl;
            }

            // The log goes to the error channel when neither a resource nor a URL was chosen.
            LogChannel logChannel = resourceText != null ? LogChannel.INFORMATIONAL : LogChannel.ERRORS;
            Map<String, Object> logParams = new HashMap<String, Object>() {
                {
                    put("isAfrRequest", isAfrRequest ? 1 : 0);
                }
            };
            Logger.debugWithData(logChannel, this.tag, "loadCompanionBanner",
                    Logger.LogCategory.FETCHING_ADS, resourceText, logParams);
        }

        /**
         * Needs a base URL and a non-empty fallback zone id, and hasZoneId also requires the
         * manager to be active. It uses the fallback zone id, never the zone chosen by
         * buildCompanionUrl.
         */
        final String buildFallbackUrl() {
            String baseUrl = CompanionAdManager.buildBaseUrl();
            if (baseUrl != null && this.hasZoneId()) {
                baseUrl = baseUrl + "aw_0_awz.listenerid=" + AdSdk.getListenerId();
                baseUrl += "&aw_0_1st.zoneid=" + this.config.fallbackZoneId;
                return baseUrl + "&" + "aw_0_1st.cb=" + StringUtils.getCacheBuster();
            }
            return null;
        }

        @Override
        public final void onRefresh() {
            // Asks each live view to reload what it currently shows; cleared references are
            // skipped but not removed here.
            Iterator<WeakReference<OblenoCompanionView>> it = this.views.iterator();

            while(it.hasNext()) {
                WeakReference<OblenoCompanionView> w = it.next();
                OblenoCompanionView view = w.get();
                if (view != null) {
                    view.reloadCurrent();
                }
            }

        }

        // starts the periodic refresh of all views
        public Runnable refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                // A pending out-of-context clear is dropped, since the refresh now keeps the views
                // filled.
                handler.removeCallbacks(outOfContextRunnable);
                if (config != null && config.refreshEnabled) {
                    // Each run makes a new Timer with its own thread; the first RefreshTask fires
                    // at once, then every refreshPeriod ms, every 30000 ms by default.
                    refreshTimer = new Timer();

                    refreshTimer.scheduleAtFixedRate(new RefreshTask(CompanionAdManager.this), 0L, refreshPeriod);
                }
            }
        };

        public Runnable outOfContextRunnable = new Runnable() {
            @Override
            public final void run() {
                // Clears the request of every live view; the list is not pruned here.
                Iterator<WeakReference<OblenoCompanionView>> it = views.iterator();

                while(it.hasNext()) {
                    WeakReference<OblenoCompanionView> wView = it.next();
                    OblenoCompanionView view = wView.get();
                    if (view != null) {
                        view.clearRequest();
                        Logger.debug(LogChannel.INFORMATIONAL, "OblenoCompanionView",
                                "outOfContext view = " + view.toString());
                    }
                }
            }
        };

        public final void postDelayed(Runnable runnable, long delay) {
            // The check is on outOfContextDelay whatever runnable is passed, so a delay of
            // Long.MAX_VALUE suppresses the refresh start as well as the out-of-context clear.
            if (this.config.outOfContextDelay < Long.MAX_VALUE) {
                this.handler.postDelayed(runnable, delay);
            }
        }

        public final void removeCleared() {
            // Uses the iterator's remove, so entries can be dropped during the walk without a
            // ConcurrentModificationException.
            Iterator<WeakReference<OblenoCompanionView>> it = this.views.iterator();

            while(it.hasNext()) {
                WeakReference<OblenoCompanionView> w = it.next();
                if (w.get() == null) {
                    it.remove();
                }
            }
        }

        public final String getZoneId() {
            // A null config gives a null zone id, which buildCompanionUrl treats as no zone.
            return this.config != null ? this.config.zoneId : null;
        }

        public final void stopTimer() {
            // Acts only while refresh is enabled: it removes a refresh start still waiting, then
            // cancels and purges the running Timer.
            if (this.config != null &&this.config.refreshEnabled) {
                this.handler.removeCallbacks(this.refreshRunnable);
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                    this.refreshTimer.purge();
                    this.refreshTimer = null;
                }
            }
        }

        public final boolean isActive() {
            // Active means a base URL can be built from the server config and at least one view
            // reference is registered, even one that has been cleared.
            return CompanionAdManager.buildBaseUrl() != null && CompanionAdManager.buildBaseUrl().length() > 0 && this.views.size() > 0;
        }

        public final boolean hasZoneId() {
            // True only when active and the config has a non-empty fallback zone id; the regular
            // zone id plays no part.
            if (this.isActive() && this.config != null &&
                    this.config.fallbackZoneId != null && this.config.fallbackZoneId.length() > 0) {
                return true;
            }
            return false;
        }

        /**
         * Runs on the Timer's own thread, not the main looper, and holds the manager strongly.
         */
        static final class RefreshTask extends TimerTask {
            final CompanionAdManager manager;

            RefreshTask(CompanionAdManager manager) {
                super();
                this.manager = manager;
            }

            @Override
            public final void run() {
                this.manager.removeCleared();
                Iterator<WeakReference<OblenoCompanionView>> it = this.manager.views.iterator();

                while(it.hasNext()) {
                    WeakReference<OblenoCompanionView> wView = it.next();
                    OblenoCompanionView view = wView.get();
                    if (view != null) {
                        // Each tick reloads every live view with no primary URL and a freshly
                        // built fallback URL, so the cache buster differs from tick to tick.
                        view.loadFromRequest(null, this.manager.buildFallbackUrl());
                    }
                }

            }
        }
    }

    /**
     * Fires tracking URLs when a clock passes their millisecond offsets: pending maps each offset
     * to its URLs, DelayedDispatch arms the first check, and dispatchRunnable fires every entry
     * that is due and re-arms itself for the next one.
     */
    public static final class ImpressionTracker {
        /**
         * Concurrent because PollLoop merges into it from its polling thread while
         * dispatchRunnable removes from it on the main thread.
         */
        Map<Long, List<String>> pending;
        /**
         * Its getDelay value is compared directly with the offset keys, so both must be
         * milliseconds on the same timeline.
         */
        Delayable clock;
        final Handler handler = new Handler(Looper.getMainLooper());

        public ImpressionTracker(Delayable clock) {
            this.clock = clock;
            this.pending = new ConcurrentHashMap<>();
        }

        /**
         * keys must be sorted ascending and non-empty; PollLoop passes the sorted pending keys.
         */
        static final class DelayedDispatch implements Runnable {

            final ImpressionTracker tracker;
            final List keys;

            DelayedDispatch(ImpressionTracker tracker, List keys) {
                this.tracker = tracker;
                this.keys = keys;
            }

            public final void run() {
                // Waits from the current clock to the earliest key: key 35000 with the clock at
                // 30000 waits 5000 ms, and a key already passed runs at once.
                this.tracker.handler.postDelayed(this.tracker.dispatchRunnable, (Long) this.keys.get(0) - this.tracker.clock.getDelay());
            }
        }

        Runnable dispatchRunnable = new Runnable() {
            @Override
            public final void run() {
                if (pending.size() > 0) {
                    // A sorted snapshot of the keys; due keys are removed from it as they fire, so
                    // its first element stays the next pending offset.
                    List<Long> keys = new ArrayList(pending.keySet());
                    Collections.sort(keys);
                    // Stays 100 when nothing was due on this pass, so an early check re-posts
                    // itself at least 100 ms later instead of at once; any firing drops it to 0.
                    int minDelay = 100;

                    Iterator it = pending.entrySet().iterator();

                    while(it.hasNext()) {
                        Map.Entry<Long, List<String>> entry = (Map.Entry) it.next();
                        // Every entry at or before the clock fires on the same pass, in map
                        // iteration order rather than offset order.
                        if (entry.getKey() <= clock.getDelay()) {
                            ImpressionTracker.this.dispatchTrackerURLs(entry.getValue());
                            // Removing while iterating is allowed on a ConcurrentHashMap, whose
                            // iterators do not throw on concurrent change.
                            pending.remove(entry.getKey());
                            // entry.getKey() is a Long, so this calls remove(Object) and drops
                            // that value, not the element at an index.
                            keys.remove(entry.getKey());
                            minDelay = 0;
                        }
                    }

                    if (pending.size() > 0) {
                        // Delay is the next key minus the current clock position, floored at
                        // minDelay (0 or 100 ms). For example, next key 45000 and clock at 44000
                        // gives 1000 ms.
                        handler.postDelayed(this, Math.max(
                                    keys.get(0) - clock.getDelay(), minDelay));
                    }
                }
            }
        };

        private void dispatchTrackerURLs(List<String> urls) {
            Logger.debug(LogChannel.INFORMATIONAL, "ImpressionTracker",
                    "------ startABatchOfURLReq" + " urls = " + urls.toString());

            // With the SDK started, the URLs go to the persistent impression queue, which sends
            // them until the server answers 200; otherwise they are fetched once.
            ImpressionManager impressionManager = AdSdk.getImpressionManager();
            if (impressionManager != null) {
                impressionManager.add(urls);
                return;
            }
            try {
                // The one-shot fetch runs on the SDK executor; a failure to submit is logged and
                // these URLs are then dropped.
                AdSdk.executor.execute(new UrlFetchBatch(this, urls));
            } catch (Exception e) {
                Logger.debug(LogChannel.INFORMATIONAL, "ImpressionTracker",
                        "startABatchOfURLRequests() exception=" + e.toString());
            }
        }

        /**
         * Requests each URL in turn with a plain GET and logs the outcome; a failure on one URL
         * does not stop the rest, and none is retried.
         */
        static final class UrlFetchBatch implements Runnable {
            final List urls;

            UrlFetchBatch(ImpressionTracker tracker, List urls) {
                this.urls = urls;
            }

            public final void run() {
                Iterator it = this.urls.iterator();

                while(it.hasNext()) {
                    String url = (String) it.next();
                    try {
                        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
                        // Reading the response code sends the request; only 200 counts as
                        // completed.
                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            Logger.debug(LogChannel.INFORMATIONAL, "ImpressionTracker",
                                    "request completed (" + url + ")");
                        } else {
                            Logger.debug(LogChannel.ERRORS, "ImpressionTracker",
                                    "request failed (" + url + ")");
                        }
                    } catch (MalformedURLException e1) {
                        Logger.debug(LogChannel.ERRORS, "ImpressionTracker",
                                "request failed - MalformedURLException: " + e1);
                    } catch (IOException e2) {
                        Logger.debug(LogChannel.ERRORS, "ImpressionTracker",
                                "request failed - IOException: " + e2);
                    }
                }

                Logger.debug(LogChannel.INFORMATIONAL, "ImpressionTracker",
                        "All operations in batch complete!");
            }
        }
    }

    /**
     * Polls a metadata URL through PollLoop and delivers entries to weakly held listeners on the
     * main looper, all at once when no clock is set or one by one as the clock reaches each
     * timestamp. It also owns the ImpressionTracker for live-reporting URLs.
     */
    public static class MetadataStream {
        public static final String logTag = "a$e";
        public Thread thread;
        /**
         * ETag of the last 200 response with a body, sent back as If-None-Match on the next poll.
         */
        String etag;
        /**
         * lastStart and lastMetadata mark the newest entry already queued, and each response is
         * read back only as far as that entry; they start at -1 and an empty string.
         */
        long lastStart;
        /**
         * Largest start seen so far; it only grows.
         */
        long maxStart;
        /**
         * Copy-on-write so the polling thread can append while the main thread reads and removes
         * the head.
         */
        public List<MetadataItem> metadataQueue;
        public List<WeakReference<MetadataListener>> listeners;
        public boolean stopped;
        /**
         * When false, live-reporting blocks in responses are ignored.
         */
        public boolean liveReporting;
        ImpressionTracker impressionTracker;
        String lastMetadata;
        HttpURLConnection connection;
        private InputStream streamInput;
        Handler handler;
        /**
         * Pause between polls, doubled after each counted failure while below maxRetryDelayMillis:
         * 1000, 2000, and so on to 64000, then 128000, where doubling stops.
         */
        long retryDelayMillis;
        long maxRetryDelayMillis;
        /**
         * Consecutive counted failures; a 200 resets it, and reaching maxFailures, 10, stops the
         * stream.
         */
        int failureCount;
        int maxFailures;
        public Delayable clock;
        /**
         * True until a 200 answer is handled while a listener is alive; until then every request
         * asks for details.
         */
        boolean firstResponse;

        /**
         * Returns whether any listener is still alive and drops cleared references while checking.
         */
        final boolean hasListeners() {
            Iterator it = this.listeners.iterator();
            boolean found = false;

            while(it.hasNext()) {
                MetadataListener listener = (MetadataListener) ((WeakReference) it.next()).get();
                if (listener != null) {
                    found = true;
                } else {
                    it.remove();
                }
            }

            return found;
        }

        public MetadataStream() {
            super();
            this.etag = null;
            this.lastMetadata = "";
            this.retryDelayMillis = 1000;
            this.maxRetryDelayMillis = 120000;
            this.failureCount = 0;
            this.maxFailures = 10;
            this.firstResponse = true;

            this.handler = new Handler(Looper.getMainLooper());
            this.lastStart = -1;
            this.maxStart = -1;
            this.metadataQueue = new CopyOnWriteArrayList<>();
            this.listeners = new ArrayList();
        }

        /**
         * Closes the stream and connection when present and clears both fields; errors while
         * closing are swallowed, so disconnect can run from any cleanup path.
         */
        final void disconnect() {
            try {
                if (this.streamInput != null) {
                    this.streamInput.close();
                    this.streamInput = null;
                }

                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            } catch (Exception e) {
            }

        }

        /**
         * Cancels the pending impression dispatch and empties its queue; the tracker is dropped so
         * the next live-reporting block creates a fresh one.
         */
        final void clearTracker() {
            if (this.impressionTracker != null) {
                this.impressionTracker.handler.removeCallbacks(this.impressionTracker.dispatchRunnable);
                this.impressionTracker.pending.clear();
                this.impressionTracker = null;
            }
        }

        /**
         * Setting stopped ends PollLoop at its next loop check. removeCallbacksAndMessages(null)
         * drops everything posted to this stream's own handler: queued flushes, details notices,
         * delayed starts and metadata dispatches.
         */
        public final void stop() {
            this.stopped = true;
            this.disconnect();
            this.handler.removeCallbacksAndMessages(null);
            this.clearTracker();
            Logger.debugCategorized(LogChannel.INFORMATIONAL, logTag, "stop",
                    Logger.LogCategory.AUDIO_STREAM_ACCESS);
        }

        /**
         * Used when no clock is set: the whole queue goes to listeners as one list and is cleared.
         * With no live listener the queue is kept for a later flush.
         */
        static final class FlushQueue implements Runnable {
            final MetadataStream owner;

            FlushQueue(MetadataStream stream) {
                this.owner = stream;
            }

            public final void run() {
                if (this.owner.hasListeners()) {
                    List<MetadataItem> list = new ArrayList<>(this.owner.metadataQueue);
                    this.owner.metadataQueue.clear();
                    Iterator it = this.owner.listeners.iterator();

                    while(it.hasNext()) {
                        WeakReference<MetadataListener> w = (WeakReference) it.next();
                        MetadataListener listener = w.get();
                        if (listener != null) {
                            listener.onMetadata(list);
                        }
                    }
                }

            }
        }

        /**
         * Delivers the stream details from the first full response to every live listener on the
         * main thread.
         */
        static final class NotifyMap implements Runnable {
            final MetadataStream owner;
            final Map map;

            NotifyMap(MetadataStream stream, Map details) {
                this.owner = stream;
                this.map = details;
            }

            public final void run() {
                Iterator it = this.owner.listeners.iterator();

                while(it.hasNext()) {
                    WeakReference<MetadataListener> w = (WeakReference) it.next();
                    MetadataListener listener = w.get();
                    if (listener != null) {
                        listener.onStreamDetails(this.map);
                    }
                }

            }
        }

        /**
         * Posted from the polling thread, so that the queue head is read and dispatch is scheduled
         * on the main thread.
         */
        static final class DelayedStart implements Runnable {
            final MetadataStream owner;

            DelayedStart(MetadataStream stream) {
                this.owner = stream;
            }

            public final void run() {
                // An answer that brought nothing new may leave the queue empty: nothing is due.
                if (this.owner.metadataQueue.isEmpty()) {
                    return;
                }
                // The queue's head holds the earliest timestamp. The delay is the head's
                // timestamp minus the clock position, and a negative value runs at once.
                this.owner.handler.postDelayed(this.owner.dispatchRunnable, this.owner.metadataQueue
                                .get(0).timestamp - this.owner.clock.getDelay());
            }
        }

        // Run on MainUI thread
        Runnable dispatchRunnable = new Runnable() {
            @Override
            public final void run() {
                if (metadataQueue.size() > 0) {
                    final MetadataItem item = metadataQueue.get(0);
                    // Only the head is checked, so the queue must stay in timestamp order or later
                    // items wait behind it.
                    if (item.timestamp <= clock.getDelay()) {
                        if (dispatchEnabled) {
                            AdSdk.dispatchMetadata(item);
                        }

                        // Listeners get each item alone in a one-element list, unlike FlushQueue,
                        // which sends the whole batch.
                        metadataQueue.remove(0);
                        List<MetadataItem> single = new ArrayList<MetadataItem>() {
                            {
                                this.add(item);
                            }
                        };

                        for(WeakReference<MetadataListener> reference : listeners) {
                            MetadataListener listener = reference.get();
                            if (listener != null) {
                                listener.onMetadata(single);
                            }
                        }

                        // The next item is chained at once with a delay of its timestamp minus the
                        // clock, floored at 0, so several items already due fire on consecutive
                        // posts.
                        if (metadataQueue.size() > 0) {
                            final MetadataItem next = metadataQueue.get(0);
                            handler.postDelayed(this, Math.max(next.timestamp -
                                    clock.getDelay(), 0L));
                        }
                    } else {
                        // Not yet due: check again after the gap, floored at 100 ms. Head 5000
                        // with the clock at 4200 waits 800 ms; with the clock at 4950 it waits 100
                        // ms.
                        handler.postDelayed(this, Math.max(
                                item.timestamp - clock.getDelay(), 100L));
                    }
                }
            }
        };

        /**
         * Gates only the SDK-wide dispatchMetadata call; listeners are notified either way.
         */
        private boolean dispatchEnabled = true;

        /**
         * Blocks on network calls and Thread.sleep, so it must run off the main thread; each pass
         * requests the URL, handles the answer and sleeps so that a pass lasts at least
         * retryDelayMillis.
         */
        public static final class PollLoop implements Runnable {
            final MetadataStream owner;
            final String baseUrl;

            public PollLoop(MetadataStream stream, String baseUrl) {
                this.owner = stream;
                this.baseUrl = baseUrl;
            }

            public final void run() {
                while(!this.owner.stopped) {
                    try {
                        long msStart = System.currentTimeMillis();
                        URL url;
                        if (this.owner.firstResponse) {
                            // The first requests append '&details=1', so baseUrl must already
                            // contain a query string.
                            url = new URL(this.baseUrl + "&details=1");
                            Logger.debugWithInfo(LogChannel.INFORMATIONAL, MetadataStream.logTag, "init",
                                    Logger.LogCategory.AUDIO_STREAM_ACCESS, url.toString());
                        } else {
                            url = new URL(this.baseUrl);
                        }

                        this.owner.connection = (HttpURLConnection) url.openConnection();
                        this.owner.connection.setRequestProperty("Cache-Control", "no-cache");
                        // Read and connect each time out after 120000 ms; a timeout lands in the
                        // IOException handler.
                        this.owner.connection.setReadTimeout(120000);
                        this.owner.connection.setConnectTimeout(120000);
                        if (this.owner.etag != null && !this.owner.etag.isEmpty()) {
                            this.owner.connection.setRequestProperty("If-None-Match", this.owner.etag);
                        }

                        // getResponseCode sends the request; an exception here goes to the
                        // handlers at the bottom of the loop.
                        if (this.owner.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // A 200 resets the backoff to 1000 ms and clears the failure count.
                            this.owner.retryDelayMillis = 1000L;
                            this.owner.failureCount = 0;

                            // STREAM PROCESSING
                            String json = StringUtils.readStream(this.owner.connection.getInputStream(), "UTF-8");
                            if ((json != null) && (!json.isEmpty())) {
                                // A body that is not a JSON object throws JSONException here,
                                // outside the inner handler, so the Throwable handler below stops
                                // the stream.
                                JSONObject response = new JSONObject(json);

                                // Without live listeners, details and metadata are skipped
                                // entirely, and lastStart and lastMetadata stay as they were.
                                if (this.owner.hasListeners()) {
                                    try {
                                        // query param ?details=1 has full details at first response => fire map notification
                                        if (this.owner.firstResponse) {
                                            this.owner.firstResponse = false;

                                            Map details = new HashMap<>();
                                            Iterator it = response.keys();
                                            while (it.hasNext()) {
                                                String key = (String) it.next();
                                                // filter out special params
                                                if (!key.equalsIgnoreCase("metadata-list")
                                                        && !key.equalsIgnoreCase("live-reporting")) {
                                                    // Values are stored as strings whatever their JSON
                                                    // type.
                                                    details.put(key, String.valueOf(response.get(key)));
                                                }
                                            }
                                            if ((details.size() > 0) && this.owner.hasListeners()) {
                                                this.owner.handler.post(new NotifyMap(this.owner, details));
                                            }
                                        }

                                        // feed metadata queue with the new entries ...
                                        JSONObject metaJsonObject;
                                        if (response.has("metadata-list")) {
                                            JSONArray itemsList = response.getJSONArray("metadata-list");
                                            String maxMetadataOfGroup = this.owner.lastMetadata;

                                            // The list runs oldest first: it is read from the
                                            // newest entry back to the last one already handled,
                                            // and the new entries are queued oldest first, as the
                                            // dispatch below expects.
                                            List<MetadataItem> fresh = new ArrayList<>();
                                            for(int i = itemsList.length() - 1; i >= 0; --i) {
                                                metaJsonObject = (JSONObject)itemsList.get(i);
                                                // start must arrive as a JSON string holding a whole
                                                // number; any other form throws and ends the loop
                                                // through the Throwable handler.
                                                long start = Long.parseLong((String) metaJsonObject.get("start"));
                                                String metadata = (String)metaJsonObject.get("metadata");
                                                // Decoded here with the platform default charset for
                                                // the comparison with lastMetadata, then again as
                                                // UTF-8 below for the item's text.
                                                metadata = URLDecoder.decode(metadata);

                                                if (metadata.equals(this.owner.lastMetadata) &&
                                                        start == this.owner.lastStart) {
                                                    // Stops at the last entry handled. With lastStart
                                                    // 2000 for A and a list of 1000 X, 2000 A, 3000 B,
                                                    // 4000 C, the loop reads C and B, stops at A, and
                                                    // queues B then C.
                                                    break;
                                                } else {
                                                    // The newest entry of this response, read first, is
                                                    // tracked so that the next poll can stop there.
                                                    if (start >= this.owner.maxStart) {
                                                        // In that example C at 4000 sets maxStart, so the
                                                        // next poll stops at C.
                                                        this.owner.maxStart = start;
                                                        maxMetadataOfGroup = metadata;
                                                    }

                                                    try {
                                                        String text = URLDecoder.decode(metadata,"UTF-8");
                                                        //  for all metadata items that were not processed
                                                        fresh.add(0, new MetadataItem(null,
                                                                text, start));
                                                    } catch (Exception e) {
                                                        Logger.debug(LogChannel.ERRORS, logTag,logTag
                                                                + ": could not add metadataItem " +
                                                                "with reason: " + e.getMessage());
                                                    }
                                                }
                                            }
                                            this.owner.metadataQueue.addAll(fresh);

                                            // schedule queue element handling & listener notification...
                                            if (this.owner.clock != null) {
                                                // A dispatch already scheduled is dropped before
                                                // scheduling dispatch from the updated queue head;
                                                // a NotifyMap still waiting stays.
                                                this.owner.handler.removeCallbacks(this.owner.dispatchRunnable);
                                                this.owner.handler.post(new DelayedStart(this.owner));
                                                // flush metaData Queue and feed listeners
                                            } else if (this.owner.hasListeners()) {
                                                // With no clock the new entries are flushed as one
                                                // batch instead of being timed.
                                                this.owner.handler.post(new FlushQueue(this.owner));
                                            }

                                            // Runs even when nothing new was found. In that case
                                            // maxStart and lastMetadata stay as they were.
                                            this.owner.lastStart = this.owner.maxStart;
                                            this.owner.lastMetadata = maxMetadataOfGroup;
                                        }
                                    } catch (JSONException e) {
                                        // nop
                                    }

                                }

                                // Live reporting is handled whether or not any listener exists.
                                if (this.owner.liveReporting) {
                                    if (response.has("live-reporting")) {
                                        // The block is base64 text holding a VAST document, which
                                        // Parser turns into offsets and URLs.
                                        InputStream stream = new ByteArrayInputStream(
                                                Base64.decode(response.getString("live-reporting"), Base64.DEFAULT));
                                        List<TimedUrls> impressions = Parser.parse(stream);
                                        if (impressions != null && impressions.size() != 0) {
                                            // Created on first use with the stream's clock, which
                                            // DelayedDispatch reads, so a clock must be set for
                                            // live reporting.
                                            if (this.owner.impressionTracker == null) {
                                                this.owner.impressionTracker = new ImpressionTracker(this.owner.clock);
                                            }

                                            ImpressionTracker tracker = this.owner.impressionTracker;
                                            // The pending dispatch is cancelled while new offsets
                                            // are merged, then re-armed from the earliest key
                                            // below.
                                            tracker.handler.removeCallbacks(tracker.dispatchRunnable);
                                            Iterator itTimedUrls = impressions.iterator();

                                            while(itTimedUrls.hasNext()) {
                                                TimedUrls impression = (TimedUrls) itTimedUrls.next();
                                                Iterator itUrls = impression.urlsByOffset.entrySet().iterator();
                                                while(itUrls.hasNext()) {
                                                    Map.Entry<Long, List<String>> entry = (Map.Entry) itUrls.next();
                                                    // URLs already waiting at the same offset are
                                                    // appended to the new list, which then replaces
                                                    // them: pending u1 at 35000 plus new u2 gives u2,
                                                    // u1.
                                                    if (tracker.pending.containsKey(entry.getKey())) {
                                                        List<String> temp = tracker.pending.get(entry.getKey());
                                                        entry.getValue().addAll(temp);
                                                    }

                                                    tracker.pending.put(entry.getKey(), entry.getValue());
                                                }
                                            }
                                            // Reading the first key is safe: each parsed ad adds
                                            // at least its own offset, so pending is not empty
                                            // here.
                                            List<Long> keys = new ArrayList(tracker.pending.keySet());
                                            Collections.sort(keys);
                                            tracker.handler.post(new ImpressionTracker.DelayedDispatch(
                                                    tracker, keys));
                                        }
                                    }
                                }
                                // The ETag is stored only after a 200 response with a non-empty
                                // body. The next request sends it as If-None-Match; a 304 reply
                                // (nothing changed) is not a failure.
                                this.owner.etag = this.owner.connection.getHeaderField("ETag");
                            }
                        } else if (this.owner.connection.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED &&
                                (this.owner.connection.getResponseCode() < 500 ||
                                this.owner.connection.getResponseCode() >= 600)) {
                            // Only statuses that are neither 304 nor 5xx count as failures: 404
                            // doubles the delay and counts, while 503 leaves both unchanged and
                            // the loop simply waits the current delay.
                            if (this.owner.retryDelayMillis < this.owner.maxRetryDelayMillis) {
                                this.owner.retryDelayMillis = this.owner.retryDelayMillis * 2L;
                            }

                            this.owner.failureCount++;
                            // On the tenth consecutive counted failure the stream stops and the
                            // loop returns.
                            if (this.owner.failureCount >= this.owner.maxFailures) {
                                this.owner.stop();
                                return;
                            }

                            if (this.owner.connection != null && this.owner.connection.getErrorStream() != null) {
                                // The error body is read and discarded before disconnecting.
                                StringUtils.readStream(this.owner.connection.getErrorStream(), "UTF-8");
                            }
                        }

                        this.owner.disconnect();

                        // pause ...
                        long msInterval = System.currentTimeMillis() - msStart;
                        // Sleeps only the rest of the delay: with 1000 ms and a request that took
                        // 300 ms it sleeps 700 ms, and after a 1500 ms request it polls again at
                        // once. An interrupt during this sleep reaches the Throwable handler and
                        // stops the stream.
                        if (this.owner.retryDelayMillis > msInterval) {
                            Thread.sleep(this.owner.retryDelayMillis - msInterval);
                        }
                    } catch (IOException ex) {
                        // Connection and read errors are not counted and leave the delay
                        // unchanged, so polling goes on at the current delay; an interrupt during
                        // this sleep is ignored.
                        this.owner.disconnect();
                        // A poll that could not reach the server waits out the retry delay too,
                        // instead of polling again at once.
                        try {
                            Thread.sleep(this.owner.retryDelayMillis);
                        } catch (InterruptedException ignored) {
                        }
                    } catch (Throwable e) {
                        // Any other error ends polling; unlike stop, this leaves items already
                        // posted to the handler in place.
                        this.owner.stopped = true;
                        this.owner.disconnect();
                        this.owner.clearTracker();
                        Logger.debugWithInfo(LogChannel.ERRORS, logTag, "error",
                                Logger.LogCategory.AUDIO_STREAM_ACCESS, e.getMessage());
                    }
                }
            }
        }
    }
}
