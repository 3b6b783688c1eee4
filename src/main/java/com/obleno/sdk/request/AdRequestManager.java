/*
 * Builds an ad-server request URL from request parameters, or takes a caller-supplied URL, then
 * fetches and parses the VAST or DAAST response with a VastFetcher and turns each child creative
 * into an ad with media files, a click-through and a tracking dispatcher. request() hands the work
 * to a RequestTask: its execute runs on a daemon thread, which is always started from the main
 * thread, and its onFinished calls the callbacks. parseAds converts a stream the same way, but
 * synchronously. Both paths reset and read the ads field while holding the TAG lock, and
 * initLoader installs the listener that fills that field. A session id kept in SharedPreferences,
 * together with the static sessionStarted flag, links successive built requests.
 */
package com.obleno.sdk.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.Ad.AdMode;
import com.obleno.sdk.AdError;
import com.obleno.sdk.AdSdk;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.core.format.AdFormat;
import com.obleno.sdk.core.format.VastVersion;
import com.obleno.sdk.model.AdDataImpl;
import com.obleno.sdk.model.AdRequester;
import com.obleno.sdk.model.AdRequestParams;
import com.obleno.sdk.model.AdTagUtils;
import com.obleno.sdk.model.DirectAdRequest;
import com.obleno.sdk.listeners.MultiLoadCallback;
import com.obleno.sdk.listeners.SingleLoadCallback;
import com.obleno.sdk.threading.CallbackRunner;
import com.obleno.sdk.tracking.EventBatch;
import com.obleno.sdk.tracking.TrackingDispatcher;
import com.obleno.sdk.vast.AdListener;
import com.obleno.sdk.core.misc.Placeholder;
import com.obleno.sdk.vast.VastAd;
import com.obleno.sdk.vast.ad.request.VastFetcher;
import com.obleno.sdk.vast.ad.model.Creative;
import com.obleno.sdk.vast.ad.model.Linear;
import com.obleno.sdk.vast.ad.model.MediaFile;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.core.SdkSettings;
import com.obleno.sdk.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdRequestManager implements AdRequester {
    private static final String TAG = AdRequestManager.class.getSimpleName();
    private ArrayList<VastAd> ads;
    private Context context;
    /**
     * Static, so all instances share it, yet every constructor resets it to false. The first URL
     * built after that writes a fresh session id instead of reusing the stored one.
     */
    private static boolean sessionStarted = false;

    /**
     * Keys for the data maps passed to Logger.debugWithData when a request starts and finishes.
     */
    private String durationKey = "duration";
    private String adsReceivedKey = "adsReceived";
    private String dataLengthKey = "dataLength";
    private String requestUrlKey = "requestURL";

    private String errorKey = "error";
    /**
     * Copied from the loader after each load and read by the finish log, so they describe the most
     * recent load on this instance.
     */
    private long duration;
    private int dataLength;
    /**
     * The last URL handed to loadAds, used by the finish log. requestAds declares a local of the
     * same name that shadows it.
     */
    private String requestUrl;

    private Thread thread;
    private Handler mainThreadHandler;
    /**
     * A new Placeholder is created by each initLoader and passed to every getChildAds call made
     * while converting that response.
     */
    private Placeholder responseStore;

    /**
     * The handler is bound to the main looper so requestAsync can post thread creation onto the
     * main thread from any caller. mkdirs creates missing parent directories and does nothing if
     * the directory already exists.
     */
    public AdRequestManager(final Context context, final SdkSettings sdkSettings) {
        mainThreadHandler = new Handler(Looper.getMainLooper());
        sessionStarted = false;

        this.context = context;

        File cacheDir = new File(context.getFilesDir(), "obleno/podcastVast");
        cacheDir.mkdirs();

        cacheDir.getPath();
    }
    /**
     * The V20 and V20_COMPLIANT paths end in "?", so requestAds appends query parameters directly
     * after them. The V40 path has no "?", so requestAds adds the separator itself. Any other
     * format or version gives null.
     */
    private static String getEndpointPath(AdFormat format, VastVersion vastVersion) {
        switch (format) {
            case VAST:
                switch (vastVersion) {
                    case V20_COMPLIANT:
                        return "/www/delivery/swfIndex.php?";
                    case V40:
                        return "/vast/4.0/request";
                    case V20:
                        return "/www/delivery/swfIndex.php?";
                    default:
                        return null;
                }
            case DAAST:
                return "/daastIndex?";
            default:
                return null;
        }
    }

    /**
     * A DirectAdRequest with a non-empty adUrl is loaded unchanged, using its own deliveryType.
     * Any other request is checked first, and null is returned if the referrer, the targeting or
     * the host fails its check. onFinished reports that null as a generic error. URLEncoder with
     * "UTF-8" is the only source of the declared exception.
     */
    private ArrayList<VastAd> requestAds(AdRequestParams adRequestParams) throws UnsupportedEncodingException {
        Logger.debug(LogChannel.INFORMATIONAL, TAG,"requestAd");
        String requestUrl = null;
        AdMode mode = null;

        String urlPrefix = "";
        if (adRequestParams instanceof DirectAdRequest &&
                ((DirectAdRequest)adRequestParams).adUrl != null &&
                !((DirectAdRequest) adRequestParams).adUrl.isEmpty()) {
            DirectAdRequest directAdRequest = (DirectAdRequest) adRequestParams;
            requestUrl = directAdRequest.adUrl;
            mode = directAdRequest.deliveryType;
        } else {
            if (adRequestParams.referrer == null || (adRequestParams.referrer.indexOf("http://") == -1 && adRequestParams.referrer.indexOf("https://") == -1)) {
                return null;
            }

            List<AdTagUtils> tags = adRequestParams.adTags;
            // At least one targeting source is required: ad tags, a zone id or a zone alias.
            if((tags == null || tags.size() <= 0)
                    && (adRequestParams.zoneId == null || adRequestParams.zoneId.isEmpty())
                    && (adRequestParams.zoneAlias == null || adRequestParams.zoneAlias.isEmpty())) {
                return null;
            }

            // The configured host must contain ".obleno.com", or no request is built.
            SdkConfig config = AdSdk.getConfig();
            if (config.host == null || config.host == "" || (config.host != null && config.host.indexOf(".obleno.com") == -1))
                return null;

            String protocol = config.getProtocol();
            urlPrefix = protocol+"://";
            AdFormat format = adRequestParams.format;
            String oblenoHost = config.host;

            // Only VAST 4.0 uses the path-based layout; every other format and version goes
            // through the query-style branch below.
            boolean isVast4 =   format == AdFormat.VAST &&
                                adRequestParams.vastVersion.equals(VastVersion.V40.toString());

            // When toJsonArray returns non-null, it replaces zoneId. A JSON array string does not
            // parse as an int, so under VAST 4.0 it is sent as adEvents and not in the path.
            String _zoneId = AdTagUtils.toJsonArray(adRequestParams.adTags);
            if(_zoneId != null)
                adRequestParams.zoneId = _zoneId;
            // VAST 4.0 puts a numeric zone id in the path (".../request/123?"), any other zone
            // id in an adEvents query value and, without a zone id, the zone alias in the query;
            // every later parameter is appended as "name=value&", which relies on the URL ending
            // in "?" or "&" by this point.
            if (isVast4) {
                requestUrl = urlPrefix
                        + java.net.URLEncoder.encode(oblenoHost, "UTF-8")
                        + getEndpointPath(format, VastVersion.fromString(adRequestParams.vastVersion));

                if (adRequestParams.zoneId != null && !adRequestParams.zoneId.isEmpty()) {
                    boolean nonNumericZoneId = false;
                    try {
                        // Only used as a test. "123" gives ".../request/123?". Both "12a" and
                        // "9999999999" (beyond int range) throw, so they are sent as
                        // "?adEvents=...&".
                        Integer.parseInt(adRequestParams.zoneId);
                    } catch (Throwable ignored) {
                        nonNumericZoneId = true;
                    }

                    if(nonNumericZoneId)
                        requestUrl+="?adEvents="+java.net.URLEncoder.encode(adRequestParams.zoneId,"UTF-8")+"&";
                    else
                        requestUrl+="/"+java.net.URLEncoder.encode(adRequestParams.zoneId,"UTF-8")+"?";
                } else if (adRequestParams.zoneAlias != null && !adRequestParams.zoneAlias.isEmpty()) {
                    requestUrl+="?aw_0_1st.zonealias="+java.net.URLEncoder.encode(adRequestParams.zoneAlias,"UTF-8")+"&";
                } else {
                    requestUrl+="?";
                }

            } else {
                // The legacy layout puts the request type in the query: reqtype is AdsSetup for
                // VAST and AdRequest for DAAST. It is followed by the protocol version and the SDK
                // version, with the zone id preferred over the alias.
                requestUrl = urlPrefix
                        + java.net.URLEncoder.encode(oblenoHost, "UTF-8")
                        + getEndpointPath(format, VastVersion.fromString(adRequestParams.vastVersion))
                        + "aw_0_1st.reqtype="
                        + (format == AdFormat.VAST  ? "AdsSetup" :
                            (format == AdFormat.DAAST ? "AdRequest" : null))
                        + "&aw_0_1st.protocolversion="+adRequestParams.vastVersion.toString()
                        + "&componentVersion=SDK_"
                        + java.net.URLEncoder.encode(AdSdk.getVersion(), "UTF-8");

                if (adRequestParams.zoneId != null && !adRequestParams.zoneId.isEmpty())
                    requestUrl+="&aw_0_1st.zoneid="+java.net.URLEncoder.encode(adRequestParams.zoneId,"UTF-8")+"&";
                else if(adRequestParams.zoneAlias != null && !adRequestParams.zoneAlias.isEmpty())
                    requestUrl+="&aw_0_1st.zonealias="+java.net.URLEncoder.encode(adRequestParams.zoneAlias,"UTF-8")+"&";
            }

            // tags is a plain string separate from the adTags list. Empty means it is omitted, and
            // it must not be null because isEmpty is called on it directly.
            if (!adRequestParams.tags.isEmpty())
                requestUrl += "tagsArray=" + java.net.URLEncoder.encode(adRequestParams.tags, "UTF-8")+"&";

            // A duration of 0 means no limit is sent. VAST 4.0 names the parameter maxduration,
            // while other formats name it duration.
            if(adRequestParams.duration!=0) {
                if(isVast4)
                    requestUrl += "aw_0_1st.maxduration="+java.net.URLEncoder.encode(String.valueOf(adRequestParams.duration),"UTF-8")+"&";
                else
                    requestUrl += "aw_0_1st.duration="+java.net.URLEncoder.encode(String.valueOf(adRequestParams.duration),"UTF-8")+"&";
            }

            // protocolAnswer is sent only for DAAST requests and is ignored for VAST.
            if (adRequestParams.format == AdFormat.DAAST && adRequestParams.protocolAnswer != null)
                requestUrl += "&aw_0_1st.protocolanswer=" + java.net.URLEncoder.encode(adRequestParams.protocolAnswer.toString(), "UTF-8")+"&";


            requestUrl += "aw_0_1st.sessionid=";
            // A candidate id made of the current millis followed by a random 0 to 999 written as
            // digits. For example, millis 1000 and random 42 give "100042".
            sessionId = "" + System.currentTimeMillis() + new Random().nextInt(1000);

            SharedPreferences prefs = context.getSharedPreferences("OblenoSessionId", Context.MODE_PRIVATE);
            SharedPreferences prefsForTime = context.getSharedPreferences("OblenoTimeId", Context.MODE_PRIVATE);
            // Holds the time of the last session write. When none is stored it defaults to now, so
            // the logged diff is 0.
            long _sessionTime = prefsForTime.getLong("OblenoTimeId",System.currentTimeMillis());
            long _diff = System.currentTimeMillis() - _sessionTime;

            Logger.debug(LogChannel.INFORMATIONAL, TAG, "_sessionTime="+_sessionTime);
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "diff="+_diff);
            // The first built request overwrites both the stored id and its time. Later requests
            // compare the stored id with the fresh candidate. Because the candidate includes the
            // current millis, they match only by chance, so normally the stored id is reused and
            // only the time is refreshed.
            if(!sessionStarted) {
                Logger.debug(LogChannel.INFORMATIONAL, TAG, "_sessionId generate new value");
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("OblenoSessionId");
                editor.putString("OblenoSessionId", sessionId);
                editor.apply();
                SharedPreferences.Editor editorForTime = prefsForTime.edit();
                editorForTime.remove("OblenoTimeId");
                editorForTime.putLong("OblenoTimeId",System.currentTimeMillis());
                editorForTime.apply();

                sessionStarted = true;
            } else {
                // Once a session has started, reuse the stored session id if one differs from the fresh value
                Logger.debug(LogChannel.INFORMATIONAL, TAG, "_sessionId read last value");
                String lastSessionId = prefs.getString("OblenoSessionId", sessionId);
                if(!lastSessionId.equals(sessionId)) {
                    sessionId = lastSessionId;
                    Logger.debug(LogChannel.INFORMATIONAL, TAG, "we use the last sessionId:"+sessionId);
                    long _currentTimeMillis = System.currentTimeMillis();
                    Logger.debug(LogChannel.INFORMATIONAL, TAG, "we update the currentTimeMillis:"+_currentTimeMillis);
                    SharedPreferences.Editor editorForTime = prefsForTime.edit();
                    editorForTime.remove("OblenoTimeId");
                    editorForTime.putLong("OblenoTimeId",_currentTimeMillis);
                    editorForTime.apply();
                } else {
                    Logger.debug(LogChannel.INFORMATIONAL, TAG, "_sessionId write new value");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("OblenoSessionId");
                    editor.putString("OblenoSessionId", sessionId);
                    editor.apply();
                    SharedPreferences.Editor editorForTime = prefsForTime.edit();
                    editorForTime.remove("OblenoTimeId");
                    editorForTime.putLong("OblenoTimeId",System.currentTimeMillis());
                    editorForTime.apply();
                }
            }

            // Completes the "aw_0_1st.sessionid=" parameter opened above, using whichever id the
            // session logic settled on.
            requestUrl += sessionId + "&";

            // The companion zone takes precedence over the companion zone alias, and VAST 4.0 uses
            // the plural parameter name.
            if(!adRequestParams.companionZone.isEmpty())
                requestUrl += (isVast4 ? "aw_0_1st.companionzones" : "aw_0_1st.companionzone")+"="
                        + java.net.URLEncoder.encode(adRequestParams.companionZone, "UTF-8")+"&";
            else if(!adRequestParams.companionZoneAlias.isEmpty())
                requestUrl += "aw_0_1st.companionzonesalias="
                        + java.net.URLEncoder.encode(adRequestParams.companionZoneAlias, "UTF-8")+"&";

            // The referrer is always sent. The earlier check guarantees it is non-null.
            requestUrl += "aw_0_1st.referrer=" + java.net.URLEncoder.encode(adRequestParams.referrer, "UTF-8")+"&";

            // customParams is appended without encoding, so it must already be a valid query
            // fragment such as "a=1&b=2".
            if (adRequestParams.customParams != null && !adRequestParams.customParams.isEmpty())
                requestUrl += adRequestParams.customParams+"&";

            if(adRequestParams.maxAds > 0)
                requestUrl += "aw_0_1st.maxads="+adRequestParams.maxAds+"&";

            // From here on, each string parameter is sent only when non-empty. None of them may be
            // null, since isEmpty is called on each. A NullPointerException would reach execute's
            // catch and become an AdError.
            if (!adRequestParams.profileId.isEmpty())
                requestUrl += "aw_0_enc.profileId=" + java.net.URLEncoder.encode(adRequestParams.profileId, "UTF-8")+"&";

            // Volume is sent only when positive, so 0 omits it.
            if(adRequestParams.volume > 0)
                requestUrl += "aw_0_enc.volume="+adRequestParams.volume+"&";

            if(!adRequestParams.companionType.isEmpty())
                requestUrl += "aw_0_1st.companionType="+java.net.URLEncoder.encode(adRequestParams.companionType,"UTF-8")+"&";
            if(!adRequestParams.blockedCategories.isEmpty())
                requestUrl += "aw_0_1st.bcat="+java.net.URLEncoder.encode(adRequestParams.blockedCategories,"UTF-8")+"&";

            if(!adRequestParams.iabCategories.isEmpty())
                requestUrl += "aw_0_1st.icat="+java.net.URLEncoder.encode(adRequestParams.iabCategories,"UTF-8")+"&";

            if(!adRequestParams.userAgent.isEmpty())
                requestUrl += "aw_0_1st.useragent="+java.net.URLEncoder.encode(adRequestParams.userAgent,"UTF-8")+"&";

            if(!adRequestParams.pageUrl.isEmpty())
                requestUrl += "aw_0_1st.pageurl="+java.net.URLEncoder.encode(adRequestParams.pageUrl,"UTF-8")+"&";

            if(!adRequestParams.ip.isEmpty())
                requestUrl += "aw_0_1st.ip="+java.net.URLEncoder.encode(adRequestParams.ip,"UTF-8")+"&";

            if(!adRequestParams.region.isEmpty())
                requestUrl += "aw_0_1st.region="+java.net.URLEncoder.encode(adRequestParams.region,"UTF-8")+"&";

            if(!adRequestParams.city.isEmpty())
                requestUrl += "aw_0_1st.city="+java.net.URLEncoder.encode(adRequestParams.city,"UTF-8")+"&";

            if(!adRequestParams.postalCode.isEmpty())
                requestUrl += "aw_0_1st.postalcode="+java.net.URLEncoder.encode(adRequestParams.postalCode,"UTF-8")+"&";

            if(!adRequestParams.dma.isEmpty())
                requestUrl += "aw_0_1st.dma="+java.net.URLEncoder.encode(adRequestParams.dma,"UTF-8")+"&";

            if(!adRequestParams.areaCode.isEmpty())
                requestUrl += "aw_0_1st.areaCode="+java.net.URLEncoder.encode(adRequestParams.areaCode,"UTF-8")+"&";

            if(!adRequestParams.continent.isEmpty())
                requestUrl += "aw_0_1st.continent="+java.net.URLEncoder.encode(adRequestParams.continent,"UTF-8")+"&";

            if(!adRequestParams.subregion.isEmpty())
                requestUrl += "aw_0_1st.subregion="+java.net.URLEncoder.encode(adRequestParams.subregion,"UTF-8")+"&";

            if(!adRequestParams.country.isEmpty())
                requestUrl += "aw_0_1st.country="+java.net.URLEncoder.encode(adRequestParams.country,"UTF-8")+"&";

            if(!adRequestParams.age.isEmpty())
                requestUrl += "aw_0_1st.age="+java.net.URLEncoder.encode(adRequestParams.age,"UTF-8")+"&";

            if(!adRequestParams.gender.isEmpty())
                requestUrl += "aw_0_1st.gender="+java.net.URLEncoder.encode(adRequestParams.gender,"UTF-8")+"&";

            // The cache buster comes last and has no trailing "&". signUrl then processes the
            // complete URL, so nothing may be appended after it.
            requestUrl += "aw_0_1st.cb="+ StringUtils.getCacheBuster();

            requestUrl = AdSdk.signUrl(requestUrl);
            Logger.debug(LogChannel.INFORMATIONAL, TAG, AdSdk.getVersion()+" ad Request requestUrl="+requestUrl);
            // Every URL built here is loaded in client-side mode.
            mode = AdMode.CLIENT_SIDE;
        }

        // loadAds returns either null or a non-empty list.
        return loadAds(requestUrl, mode, adRequestParams.timeout);
    }


    /**
     * Replaced by each initLoader. The listener reads whichever instance is current when it fires.
     */
    private VastFetcher loader;

    /**
     * Blocks until the loader finishes; the listener fills the ads field during load, so the
     * result is read only afterwards. Locking on the static TAG string serialises all instances,
     * since shared state such as VastFetcher.timeout and compositeIndex is static.
     */
    private ArrayList<VastAd> loadAds(final String requestUrl, final AdMode mode, final int timeout) {

        synchronized (TAG) {
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "request ad url=" + requestUrl);
            // Cleared first, so a list left from an earlier call is never returned if the listener
            // does not set a new one.
            ads = null;


            // Must run before load: it creates the loader, attaches the listener and sets the
            // static timeout.
            initLoader(timeout);


            this.requestUrl = requestUrl;
            Logger.debugWithData(
                    LogChannel.NETWORK_REQUESTS,
                    TAG,
                    "start-ad-req",
                    Logger.LogCategory.FETCHING_ADS,
                    "Started ad request",
                    new HashMap<String, Object>() {{
                        put(requestUrlKey, requestUrl);
                        put("type", mode.toString());
                    }}
            );

            loader.load(requestUrl, mode);
            // Read after load returns, so the values describe this request.
            dataLength = loader.contentLength;
            duration = loader.elapsedTime;

            return ads;
        }
    }

    /**
     * Builds a listener that sets ads to null on error and, on completion, rebuilds it from the
     * creative's child ads. The static compositeIndex and timeout are then reset, so they apply to
     * every VastFetcher, not just this one.
     */
    private void initLoader(final int timeout) {
        AdListener listener = new AdListener() {
            @Override public final void onAdError(String errorMessage) {
                ads = null;
            }

            // ads ends up null unless at least one child ad exists, so callers get either null or
            // a non-empty list. onFinished relies on this for ads.get(0).
            @Override public final void onAdRequestCompleted() {
                ads = null;
                if (loader.creative != null && loader.creative.getChildAds(responseStore) != null) {
                    int len = loader.creative.getChildAds(responseStore).size();
                    if (len > 0) {
                        ads = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            AdDataImpl ad = new AdDataImpl();
                            Creative creative = loader.creative.getChildAds(responseStore).get(i);
                            // A creative without a linear part (e.g. companions only) has no media
                            // files, duration, click-through or linear tracking events.
                            Linear linear = creative.linear;

                            Logger.debug(LogChannel.ERRORS, TAG,"adResponseCompleted() length: " + len);
                            // Each Ad takes the first click-through, if any, and the creative's
                            // tracking events, parameters and first companion's events for its
                            // dispatcher.
                            ad.mediaFiles = linear != null ? linear.mediaFiles : null;
                            if (ad.mediaFiles != null && ad.mediaFiles.size() > 0) {
                                MediaFile mediaFile = ad.mediaFiles.get(0);
                            }
                            // A creative without a linear part gets duration 0 and an empty
                            // click-through.
                            ad.duration = linear != null ? linear.duration : 0;

                            ad.clickThroughUrl = "";
                            if (linear != null && linear.clickThroughUrls != null && linear.clickThroughUrls.size() > 0) {
                                ad.clickThroughUrl = StringUtils.formatUrl(linear.clickThroughUrls.get(0));
                            }
                            // Position and interactive info come from the creative itself, so they
                            // are set even without a linear part.
                            ad.position = creative.position;
                            ad.interactiveInfo = creative.interactive;

                            EventBatch events = new EventBatch();
                            events.events = creative.impressionTrackers;
                            // Without a linear part, an empty map replaces the linear tracking
                            // events.
                            events.trackingEvents = linear != null ? linear.trackingEvents : new HashMap<String, Object>();
                            // Only the first companion contributes tracking events; any others are
                            // not tracked through this dispatcher.
                            if (creative.companionCreatives.size() > 0) {
                                events.companionTrackingEvents = creative.companionCreatives.get(0).getTrackingEvents();
                            }

                            Logger.debug(LogChannel.INFORMATIONAL, TAG,"The impression tracking url ="+events.events) ;
                            // Each ad gets its own dispatcher built from its own EventBatch.
                            ad.dispatcher = new TrackingDispatcher(events);
                            ads.add(ad);
                        }
                    }
                }
            }
        };

        responseStore = new Placeholder();
        VastFetcher.compositeIndex = 0;
        loader = new VastFetcher();
        VastFetcher.timeout = timeout;
        loader.listener = listener;
    }

    /**
     * The task's execute calls requestAds and turns any Throwable into an AdError named after the
     * exception class, including its message. onFinished then reports success or failure to
     * whichever callbacks are non-null.
     */
    private void requestAsync(final AdRequestParams adRequestParams, final MultiLoadCallback multiAdLoadCallback, final SingleLoadCallback adLoadCallback) {
        RequestTask task = new RequestTask() {
            private AdError error = null;
            ArrayList<VastAd> ads;

            @Override
            public final void execute() {
                try {
                    // This assigns the task's own ads field, which shadows the manager's field of
                    // the same name.
                    ads = requestAds(adRequestParams);
                } catch (Throwable e) {
                    Logger.debug(LogChannel.ERRORS, TAG, "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
                    error = new AdError(e.getClass().getSimpleName() + " e=" + e.getMessage());
                }
            }
            @Override
            public final void onFinished() {
                // Success needs both no exception and a non-null list. The single callback gets
                // the first ad, and the multi callback gets the whole list.
                if (error == null && ads != null) {
                    if (adLoadCallback != null)
                        adLoadCallback.onAdLoaded(ads.get(0));
                    if (multiAdLoadCallback != null)
                        multiAdLoadCallback.onLoaded(ads);

                    Logger.debugWithData(
                            LogChannel.NETWORK_REQUESTS,
                            TAG,
                            "finished-ad-req",
                            Logger.LogCategory.FETCHING_ADS,
                            "Finished ad request",
                            new HashMap<String, Object>() {{
                                put(durationKey, duration);
                                put(adsReceivedKey, ads.size());
                                put(dataLengthKey, dataLength);
                                put(requestUrlKey, requestUrl);
                            }}
                    );
                } else {
                    // A null result without an exception covers both a failed precondition in
                    // requestAds and a load that produced no ads.
                    if (error == null)
                        error = new AdError("no response from the ad request: the request timed out or host unreachable, etc");
                    if (adLoadCallback != null)
                        adLoadCallback.onError(error);
                    if (multiAdLoadCallback != null)
                        multiAdLoadCallback.onError(error);

                    Logger.debugWithData(
                            LogChannel.NETWORK_REQUESTS,
                            TAG,
                            "finished-ad-req-error",
                            Logger.LogCategory.FETCHING_ADS,
                            "Finished ad request: no ad could be selected",
                            new HashMap<String, Object>() {{
                                put(durationKey, duration);
                                put(errorKey, "no ad could be selected");
                                put(requestUrlKey, requestUrl);
                            }}
                    );
                }
            }
        };

        // The worker thread is always started from the main thread. When called on any other
        // thread, the start is posted to the main handler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startThread(task, "RequestWizz");
        } else {
            mainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    startThread(task, "RequestWizz");
                }
            });
        }
    }
    
    /**
     * CallbackRunner wraps the task. As a daemon, the thread does not keep the process alive. The
     * thread field holds only the most recently started thread.
     */
    private void startThread(RequestTask r, String name) {
        thread = new Thread(new CallbackRunner(r));
        thread.setDaemon(true);
        thread.setName(name);
        thread.start();
    }

    /**
     * Reassigned each time requestAds builds a URL. Direct URL requests leave it unchanged.
     */
    private String sessionId = "";

    /**
     * synchronized only covers scheduling. The request itself runs later on the worker, under the
     * TAG lock in loadAds.
     */
    @Override
    public synchronized void request(final AdRequestParams adRequestParams, final MultiLoadCallback multiAdLoadCallback) {
        requestAsync(adRequestParams, multiAdLoadCallback, null);
    }



    /**
     * Parses the stream on the calling thread with timeout 0. It returns whatever list the
     * listener set during parseResponse, or null if it set none.
     */
    public final ArrayList<VastAd> parseAds(InputStream inputStream, AdMode type) {
        synchronized (TAG) {
            ads = null;
            initLoader(0 );
            loader.parseResponse(inputStream, type);
            return ads;
        }
    }


}
