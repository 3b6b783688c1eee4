/*
 * Shows one companion ad inside this frame, either as HTML in a WebView or as a bitmap in an
 * ImageView, and reports its progress to an OblenoCompanionListener. Ads arrive through displayAd,
 * which sends HTML resources to loadHtmlData and every other resource type to an ImageFetcher
 * whose reply lands in loadListener, or through loadFromRequest, which loads a URL in a WebView
 * via loadContent. Loads build a hidden pending view on the main thread; when it is ready it
 * becomes displayedView, the old view is disposed, state becomes DISPLAYED and, while ad data is
 * reachable, an impression is tracked. Errors, non-200 replies and the 5000 ms page timeout report
 * a failure and then retry with the fallback URL, if one was given.
 */
package com.obleno.sdk.companionView;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.BaseView;
import com.obleno.sdk.ads.AdMetadata;
import com.obleno.sdk.ads.TimedUrls.CompanionAdManager;
import com.obleno.sdk.model.AdDataImpl;
import com.obleno.sdk.tracking.TrackingDispatcher;
import com.obleno.sdk.tracking.TrackingEntry;
import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.FetchListener;
import com.obleno.sdk.util.ImageFetcher;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Holds at most two child views at a time: displayedView, which is visible, and pendingView, which
 * is added GONE while its content loads. The views and the click listener are only changed inside
 * runnables posted to the main looper, so the public methods may be called from any thread.
 */
public class OblenoCompanionView extends BaseView {

    /**
     * Indicates the loading state.
     */
    static final class LoadState {
        /**
         * Plain int codes kept in the volatile state field. IDLE is the start value, LOADING is
         * set once a load is dispatched, DISPLAYED once a view is swapped in, and DETACHED after
         * handleOutOfContext has cleared the views.
         */
        public static final int IDLE = 1;
        public static final int DISPLAYED = 2;
        public static final int LOADING = 3;
        public static final int DETACHED = 4;

        /**
         * Holds only constants; nothing in this file creates an instance.
         */
        protected LoadState() {
        }
    }


    /**
     * Listens for load events.
     */
    OblenoCompanionListener companionListener;
    /**
     * Fetches the companion resource.
     */
    private ImageFetcher loader;
    /**
     * The tag used when logging.
     */
    String logTag = this.getClass().getSimpleName();
    /**
     * When true, loadByType wraps an HTML resource in a page and adds a viewport meta tag before
     * loading it; when false, the markup is loaded exactly as given.
     */
    private boolean preprocessingEnabled = true;
    /**
     * Volatile because setInactive may be called on any thread while prepareRequest reads it;
     * while false, prepareRequest refuses every load and clears the views.
     */
    private volatile boolean active = true;

    /**
     * Creates the view.
     *
     * @param context The context in which to build this view.
     */
    public OblenoCompanionView(Context context) {
        // Delegates with no attributes, so the three-argument constructor is the only one that
        // runs setup().
        this(context, null);
    }

    public OblenoCompanionView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public OblenoCompanionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass is built; setup() is skipped in the layout editor.
        setup();
    }

    /**
     * The view that is currently displayed.
     */
    View displayedView;
    /**
     * The view currently pending display.
     */
    View pendingView;
    /**
     * The state at a given time (usually loading or displayed).
     */
    volatile int state = LoadState.IDLE;
    /**
     * The ad data being displayed.
     */
    private WeakReference<AdMetadata> adDataReference;
    /**
     * The resource url.
     */
    private String resourceUrl;
    /**
     * The resource url used when the initial ad returns a bad response or times out.
     */
    private String fallbackUrl;

    /**
     * Reports the fallback URL once resourceUrl is null, for example after reloadWithFallback has
     * called loadFromRequest(null, fallbackUrl). On the displayAd path resourceUrl holds the
     * creative's resource text, so for an HTML resource this returns that markup.
     */
    public String getCompanionResourceURL() {
        return resourceUrl != null ? resourceUrl : fallbackUrl;
    }

    /* ACTIONS */

    FetchListener loadListener = new FetchListener() {
        // Receives the ImageFetcher reply that loadByType requests for every resource type other
        // than HTML_RESOURCE.
        @Override
        public void onResponse(final ImageFetcher.Response response) {
            // Drops the fetcher reference once its reply has arrived.
            loader = null;
            // Everything below creates, adds or removes views, which Android allows only on the
            // main thread, so the reply is handled there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    final int statusCode = response.statusCode;
                    final String mimeType = response.contentType;
                    // Per the casts below, the body is read as a String when the reply is not an
                    // image and as a Bitmap when it is.
                    final Object body = response.body;
                    final String encoding = response.contentEncoding;
                    // Only a 200 counts as success. Any other code goes to the failure branch at
                    // the end, where -2 is reported as a timeout and everything else as "General
                    // Error".
                    boolean connectionSuccess = statusCode == HttpURLConnection.HTTP_OK;
                    if (connectionSuccess) {
                        // The content type picks the view. "image/png" shows a bitmap, while
                        // "text/html; charset=utf-8", any other type or a missing type loads the
                        // body as a page in a WebView.
                        if (mimeType == null || !mimeType.toLowerCase(Locale.ROOT).contains("image")) {
                            // Only one pending view may exist, so one left over from an earlier
                            // load is removed before the new one is built.
                            dispose(pendingView);
                            pendingView = null;
                            WebView webView = new WebView(getContext());
                            // An initial scale of 1 together with overview mode and a wide
                            // viewport lets the page zoom out to fit the width of this frame.
                            webView.setInitialScale(1);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.getSettings().setUseWideViewPort(true);
                            webView.getSettings().setAppCacheEnabled(false);
                            webView.setVerticalScrollBarEnabled(false);
                            webView.setHorizontalScrollBarEnabled(false);
                            webView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    // The swap waits for progress 100 rather than onPageFinished.
                                    // The displayedView != view check makes the swap, the listener
                                    // call and the impression happen at most once per WebView,
                                    // even when 100 is reported more than once.
                                    if (newProgress == 100) {
                                        if (displayedView != view) {
                                            // The old view goes only after the new page has fully
                                            // loaded, so the previous ad stays on screen during
                                            // the load.
                                            dispose(displayedView);
                                            displayedView = view;
                                            showView(displayedView);
                                            //cleanup
                                            pendingView = null;
                                            // DISPLAYED is what makes reloadCurrent do nothing.
                                            state = LoadState.DISPLAYED;
                                            String companionResourceUrl = getCompanionResourceURL();
                                            Logger.debug(LogChannel.INFORMATIONAL, logTag, "onPageFinished with url = " + companionResourceUrl);
                                            if (companionListener != null) {
                                                Logger.debug(LogChannel.INFORMATIONAL, logTag, "oblenoCompanionViewDidDisplayAd with url = " + companionResourceUrl);
                                                companionListener.onCompanionViewDidDisplayAd(OblenoCompanionView.this);
                                            }
                                            // The impression fires only while the weakly held ad
                                            // data is still reachable and has a first creative.
                                            // Loads made by URL clear that reference, so they
                                            // never track one. The ad context must be an
                                            // AdDataImpl, or the cast throws.
                                            AdMetadata ad = getAdData();
                                            if (ad != null) {
                                                CompanionAd creative = ad.getFirstCreative();
                                                TrackingDispatcher dispatcher = ((AdDataImpl) ad.getAdContext()).dispatcher;
                                                if (creative != null) {
                                                    dispatcher.trackCreativeView(new TrackingEntry("AdImpression"));
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            // Each WebView gets its own client, so the pageLoading flag belongs to
                            // this one page only.
                            webView.setWebViewClient(new WebViewClient() {
                                private boolean pageLoading = true;
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    pageLoading = false;
                                }

                                @Override
                                public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                                    pageLoading = true;
                                    // View.postDelayed on this frame returns false when the
                                    // runnable cannot be queued; then no timeout guards this page.
                                    // If onPageFinished has not cleared pageLoading within 5000
                                    // ms, the load is stopped, reported and handed to the
                                    // fallback. Each onPageStarted, redirects included, queues one
                                    // more timer, and all of them test the same flag.
                                    if (!postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pageLoading) {
                                                view.stopLoading();
                                                String errorDescription = "The request timed out! timeout= 5000 ms. ";
                                                notifyDisplayFailed(errorDescription, url);
                                                reloadWithFallback();
                                            }
                                        }
                                    }, 5000L)) {
                                        Logger.debug(LogChannel.ERRORS, logTag, "Error creating the timeout!!!");
                                    }
                                }

                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    notifyDisplayFailed(description, failingUrl);
                                    reloadWithFallback();
                                }

                                @Override
                                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                                    // A subresource request whose path is /favicon.ico is answered
                                    // with an empty image/png response, so no network request is
                                    // made for the icon. Returning null lets the WebView fetch
                                    // everything else normally.
                                    if (request.isForMainFrame() == false) {
                                        Uri uri = request.getUrl();
                                        if (uri.getPath().equalsIgnoreCase("/favicon.ico")) {
                                            try {
                                                return new WebResourceResponse("image/png", null, null);
                                            } catch (Exception e) {
                                                Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                                            }
                                        }

                                    }
                                    return null;
                                }

                                @Override
                                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                                    // This overload receives only the URL string, so the match is
                                    // a case-insensitive search anywhere in it and also covers
                                    // main-frame requests.
                                    if (url.toLowerCase(Locale.ROOT).contains("/favicon.ico")) {
                                        try {
                                            return new WebResourceResponse("image/png", null, null);
                                        } catch (Exception e) {
                                            Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // javascript: URLs are left for the WebView to run itself.
                                    if (url.startsWith("javascript:")) {
                                        return false;
                                    }

                                    // The listener may take the URL over by returning true, in
                                    // which case nothing further is done here.
                                    if (companionListener != null && companionListener.shouldOverrideCompanionClickThroughUrl(OblenoCompanionView.this, url) == true) {
                                        return true;
                                    }

                                    if (url == null || url.isEmpty()) {
                                        Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent. Invalid URL!!!");
                                        return true;
                                    }

                                    // Any other link is opened outside the ad through an
                                    // ACTION_VIEW intent.
                                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(url));
                                    // getContext() need not be an Activity, and starting an
                                    // activity from a non-Activity context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // A URL no app can handle only logs, so a bad click-through
                                    // never crashes the host app.
                                    try {
                                        getContext().startActivity(intent);
                                    } catch (ActivityNotFoundException noAppToHandleIntentException) {
                                        Logger.debug(LogChannel.ERRORS, logTag, "ActivityNotFoundException! Could not start native intent with url = " + url);
                                    } catch (Exception e) {
                                        Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent with url = " + url + " with exception: " + e.toString());
                                    }
                                    // Every path past the javascript: check returns true, so the
                                    // ad's WebView never navigates to a clicked link itself.
                                    return true;
                                }
                            });
                            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                            // Kept GONE until onProgressChanged reaches 100 and showView makes it
                            // visible.
                            webView.setVisibility(View.GONE);
                            addView(webView);
                            // The fetched resource URL is the base URL, so relative links in the
                            // fetched HTML resolve against it.
                            pendingView = webView;
                            ((WebView) pendingView).loadDataWithBaseURL(resourceUrl, (String) body, mimeType, encoding, null);
                        }
                        else {
                            // Any exception while building the image view, such as a body that is
                            // not a Bitmap, is logged and leaves pendingView null, which leads to
                            // the failure branch below.
                            try {
                                dispose(pendingView);
                                pendingView = null;
                                ImageView imageView = new ImageView(getContext());
                                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT));
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setVisibility(View.GONE);
                                imageView.setImageBitmap((Bitmap) body);
                                addView(imageView);
                                pendingView = imageView;
                            } catch (Exception e) {
                                Logger.debug(LogChannel.ERRORS, logTag, "Could not display image with reason: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                            }
                            // A bitmap needs no further loading, so the swap happens at once: the
                            // new view is shown and brought to front before the old one is
                            // removed, so the frame never goes blank.
                            if (pendingView != null) {
                                showView(pendingView);
                                dispose(displayedView);
                                displayedView = pendingView;
                                //cleanup
                                pendingView = null;
                                state = LoadState.DISPLAYED;
                                String companionResourceUrl = getCompanionResourceURL();
                                Logger.debug(LogChannel.INFORMATIONAL, logTag, "onPageFinished with url = " + companionResourceUrl);
                                if (companionListener != null) {
                                    Logger.debug(LogChannel.INFORMATIONAL, logTag, "oblenoCompanionViewDidDisplayAd with url = " + companionResourceUrl);
                                    companionListener.onCompanionViewDidDisplayAd(OblenoCompanionView.this);
                                }
                                AdMetadata ad = getAdData();
                                if (ad != null) {
                                    CompanionAd creative = ad.getFirstCreative();
                                    TrackingDispatcher dispatcher = ((AdDataImpl) ad.getAdContext()).dispatcher;
                                    if (creative != null) {
                                        dispatcher.trackCreativeView(new TrackingEntry("AdImpression"));
                                    }
                                }
                            } else {
                                setOnClickListener(null);
                                // Same reporting as the non-200 branch below, followed by a
                                // fallback attempt.
                                String errorDescription = statusCode == -2 ? "The request timed out! timeout= " + CompanionAdManager.defaultRefresh + " ms. " : "General Error";
                                notifyDisplayFailed(errorDescription, resourceUrl);
                                reloadWithFallback();
                            }
                        }

                        // Runs after both the HTML and the image branch. Clicks on the frame open
                        // the first creative's click-through when ad data is reachable. With no ad
                        // data the listener is removed; with ad data but no creative, the listener
                        // is left as it was.
                        AdMetadata ad = getAdData();
                        if (ad != null) {
                            final CompanionAd creative = ad.getFirstCreative();
                            if (creative != null) {
                                setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Read on each click rather than when the listener is set.
                                        String clickUrl = creative.getCompanionClickThrough();
                                        if (companionListener != null && companionListener.shouldOverrideCompanionClickThroughUrl(OblenoCompanionView.this, clickUrl) == true) {
                                            return;
                                        }

                                        // A missing or empty click-through only logs and opens
                                        // nothing.
                                        if (clickUrl == null || clickUrl.isEmpty()) {
                                            Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent. Invalid URL!!!");
                                            return;
                                        }

                                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(clickUrl));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            getContext().startActivity(intent);
                                        } catch (ActivityNotFoundException noAppToHandleIntentException) {
                                            Logger.debug(LogChannel.ERRORS, logTag, "ActivityNotFoundException! Could not start native intent with url = " + clickUrl);
                                        } catch (Exception e) {
                                            Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent with url = " + clickUrl + " with exception: " + e.toString());
                                        }
                                    }
                                });
                            }
                        } else {
                            setOnClickListener(null);
                        }

                    } else {
                        // A failed fetch leaves nothing clickable.
                        setOnClickListener(null);

                        // -2 is the status the fetch reports for a timeout;
                        // CompanionAdManager.defaultRefresh supplies the millisecond figure shown
                        // in the message.
                        String errorDescription = statusCode == -2 ? "The request timed out! timeout= " + CompanionAdManager.defaultRefresh + " ms. " : "General Error";
                        notifyDisplayFailed(errorDescription, resourceUrl);
                        reloadWithFallback();
                    }
                }
            });
        }
    };

    /**
     * Called only from loadByType, with the fallback URL as url. It returns early only when html
     * and url are both null; in that case state is cleared and the view goes out of context.
     */
    private void loadHtmlData(String html, String url) {
        if (resetIfNoContent(html, url)) return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Any earlier pending view is removed before a new one is built, as in the other
                // load paths.
                dispose(pendingView);

                //cleanup
                pendingView = null;
                WebView webView = new WebView(getContext());
                webView.setInitialScale(1);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setAppCacheEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                // displayAd has stored the ad data before this load starts, so the impression
                // below fires here when the weak reference still holds it.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Same one-time swap as in loadListener: the page becomes displayedView
                        // only when progress reaches 100 and it is not already shown.
                        if (newProgress == 100) {
                            if (displayedView != view) {
                                dispose(displayedView);
                                displayedView = view;
                                showView(displayedView);
                                //cleanup
                                pendingView = null;
                                state = LoadState.DISPLAYED;
                                String companionResourceUrl = getCompanionResourceURL();
                                Logger.debug(LogChannel.INFORMATIONAL, logTag, "onPageFinished with url = " + companionResourceUrl);
                                if (companionListener != null) {
                                    Logger.debug(LogChannel.INFORMATIONAL, logTag, "oblenoCompanionViewDidDisplayAd with url = " + companionResourceUrl);
                                    companionListener.onCompanionViewDidDisplayAd(OblenoCompanionView.this);
                                }
                                AdMetadata ad = getAdData();
                                if (ad != null) {
                                    CompanionAd creative = ad.getFirstCreative();
                                    TrackingDispatcher dispatcher = ((AdDataImpl) ad.getAdContext()).dispatcher;
                                    if (creative != null) {
                                        dispatcher.trackCreativeView(new TrackingEntry("AdImpression"));
                                    }
                                }
                            }
                        }
                    }
                });
                // Same timeout, error, favicon and link handling as the WebView built in
                // loadListener.
                webView.setWebViewClient(new WebViewClient() {
                    private boolean pageLoading = true;
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pageLoading = false;
                    }

                    @Override
                    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                        pageLoading = true;
                        // Because the markup has no base URL, the url passed to the timeout report
                        // here is the one the WebView reports for this data load.
                        if (!postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pageLoading) {
                                    view.stopLoading();
                                    String errorDescription = "The request timed out! timeout= 5000 ms. ";
                                    notifyDisplayFailed(errorDescription, url);
                                    reloadWithFallback();
                                }
                            }
                        }, 5000L)) {
                            Logger.debug(LogChannel.ERRORS, logTag, "Error creating the timeout!!!");
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        notifyDisplayFailed(description, failingUrl);
                        reloadWithFallback();
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        if (request.isForMainFrame() == false) {
                            Uri uri = request.getUrl();
                            if (uri.getPath().equalsIgnoreCase("/favicon.ico")) {
                                try {
                                    return new WebResourceResponse("image/png", null, null);
                                } catch (Exception e) {
                                    Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                                }
                            }

                        }
                        return null;
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        if (url.toLowerCase(Locale.ROOT).contains("/favicon.ico")) {
                            try {
                                return new WebResourceResponse("image/png", null, null);
                            } catch (Exception e) {
                                Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                            }
                        }
                        return null;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // javascript: URLs run inside the page; every other link goes to the
                        // listener or to an external app.
                        if (url.startsWith("javascript:")) {
                            return false;
                        }

                        if (companionListener != null && companionListener.shouldOverrideCompanionClickThroughUrl(OblenoCompanionView.this, url) == true) {
                            return true;
                        }

                        if (url == null || url.isEmpty()) {
                            Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent. Invalid URL!!!");
                            return true;
                        }

                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // FLAG_ACTIVITY_NEW_TASK is required because getContext() may not be an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException noAppToHandleIntentException) {
                            Logger.debug(LogChannel.ERRORS, logTag, "ActivityNotFoundException! Could not start native intent with url = " + url);
                        } catch (Exception e) {
                            Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent with url = " + url + " with exception: " + e.toString());
                        }
                        return true;
                    }
                });
                webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // Hidden until progress 100; the state and the will-load callback for this load
                // are posted afterwards by loadByType.
                webView.setVisibility(View.GONE);
                addView(webView);
                pendingView = webView;
                // Loaded as is: loadData would read the HTML as URL-encoded, so a '#' or '%' in it
                // would cut it short or garble it.
                ((WebView) pendingView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * Reload the fallback URL if it was provided.
     */
    private void reloadWithFallback() {
        // loadFromRequest clears the ad data reference, so a fallback page never tracks an
        // impression. A failed fallback load (no resource URL) is not reloaded again.
        if (fallbackUrl != null && resourceUrl != null) {
            // loadFromRequest(null, fallbackUrl) sets resourceUrl to null, so after this
            // getCompanionResourceURL reports the fallback and needsFallbackUrl returns true.
            loadFromRequest(null, fallbackUrl);
            Logger.debug(LogChannel.INFORMATIONAL, logTag, "reloading Companion View with the fallback URL");
        } else {
            Logger.debug(LogChannel.INFORMATIONAL, logTag, "reload Companion View failed. No fallback URL");
        }
    }

    /**
     * Broadcast failure message.
     *
     * @param error      Error message.
     * @param failingUrl Url that failed.
     */
    final void notifyDisplayFailed(String error, String failingUrl) {
        // Logged even when no listener is set.
        Logger.debug(LogChannel.INFORMATIONAL, logTag, "onReceivedError error =" + error + "failingUrl = " + failingUrl);

        // The listener is optional; without one a failure is only logged.
        if (companionListener != null) {
            companionListener.onCompanionViewDidFailToDisplay(this, error, failingUrl);
        }
    }

    /**
     * Posted to the main looper so it can be called from any thread; the views are removed only
     * when the runnable runs, not on return.
     */
    private void clearViews() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The click listener goes first, so a click cannot reach a creative that is being
                // removed.
                setOnClickListener(null);
                if (displayedView != null) {
                    dispose(displayedView);
                }
                displayedView = null;
                if (pendingView != null) {
                    dispose(pendingView);
                }
                pendingView = null;
            }
        });
    }

    /**
     * Handles the event where the view is no longer in the displayed context.
     */
    private void handleOutOfContext() {
        // Does nothing when the view is idle or already detached, so it reports once per
        // detachment. State is set right away, not posted, so a second call made before the posted
        // work runs also returns here.
        if (isInState(LoadState.IDLE, LoadState.DETACHED)) return;
        state = LoadState.DETACHED;
        clearViews();

        // Posted after clearViews, and the main looper runs posts in order, so the listener hears
        // of the detachment only after the views are gone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (companionListener != null) {
                    companionListener.onCompanionViewOutOfContext(OblenoCompanionView.this);
                }
            }
        });
        Logger.debug(LogChannel.INFORMATIONAL, logTag, "outOfContext view = " + toString());
    }

    /* PUBLIC FUNCTIONS */

    public boolean needsFallbackUrl() {
        // True when only a fallback is known, e.g. after reloadWithFallback. prepareRequest uses
        // it to skip the "bad url" log for such loads. An empty fallback string counts as absent.
        return fallbackUrl != null && !fallbackUrl.isEmpty() && resourceUrl == null;
    }

    /**
     * Returns the companion listener.
     */
    public OblenoCompanionListener getCompanionListener() {
        return companionListener;
    }

    /**
     * Tracks the active ad data.
     */
    final AdMetadata getAdData() {
        // Held weakly, so this view does not keep the ad metadata alive; null once it has been
        // collected or after loadFromRequest or clearState.
        return adDataReference == null ? null : adDataReference.get();
    }

    /**
     * Displays a new ad.
     *
     * @param adMetadata Ad data.
     * @param fallbackUrl Optional URL used when the ad cannot be displayed.
     */
    public final void displayAd(AdMetadata adMetadata, String fallbackUrl) {
        // adMetadata must not be null. An ad without a first creative is ignored, and the current
        // display and state stay as they are.
        CompanionAd ad = adMetadata.getFirstCreative();
        if (ad == null) {
            return;
        }

        // Stored before the load starts, so the swap code can later track the impression and
        // loadListener can bind the click-through.
        this.adDataReference = new WeakReference<>(adMetadata);
        CompanionAd.ResourceType type = ad.getResourceType();
        // The resource text is passed where a URL is expected. It becomes resourceUrl for this
        // load. The last argument is the MIME type the fetch expects: a static resource's
        // creativeType (e.g. "image/png") makes the fetch decode an image.
        loadByType(ad.resourceText, fallbackUrl, type, ad.getResourceSettings().creativeType);
    }

    /**
     * Loads the request at the specified path.
     * Reloads page if already loaded.
     *
     * @param url         The url to load.
     * @param fallbackUrl Optional URL used when the ad cannot be displayed.
     */
    public final void loadFromRequest(String url, String fallbackUrl) {
        // Clearing the ad data means pages loaded by URL, including fallbacks, track no
        // impression.
        this.adDataReference = null;
        loadContent(url, fallbackUrl);
    }

    /* PRIVATE FUNCTIONS */

    /**
     * Evaluates if state matches any of the ones passed in.
     *
     * @param states The states to evaluate.
     * @return True if states matches.
     */
    private boolean isInState(int... states) {
        // Compares against the volatile state; with no arguments it returns false.
        for (int s : states) {
            if (state == s) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears state and view if there is no content.
     *
     * @param results Values to evaluate.
     * @return True if there is no content.
     */
    private boolean resetIfNoContent(String... results) {
        // Returns false as soon as any value is non-null; an empty string counts as content. Only
        // when all are null, e.g. clearRequest's (null, null), are the URLs and ad data cleared
        // and the view taken out of context.
        for (String result : results) {
            if (result != null) {
                return false;
            }
        }
        clearState();

        handleOutOfContext();

        return true;
    }

    /**
     * Replaces only the first exact lowercase "<head>". When it is absent, e.g. "<HEAD>" or "<head
     * lang='en'>", the markup is returned unchanged. The inserted tag fixes the width to the
     * device width and turns off user zoom. Null or empty input is returned as is.
     */
    private static String addViewportMeta(String html) {
        if (html == null || html.length() <= 0)
            return html;

        StringBuilder builder = new StringBuilder();
        builder.append("<head>");
        builder.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>");

        html = html.replaceFirst("<head>", builder.toString());
        return html;
    }

    /**
     * Stores the urls and checks whether the request may proceed.
     *
     * @param url         The url to load
     * @param fallbackUrl Optional URL used when the ad cannot be displayed.
     * @return True if the request may proceed.
     */
    private boolean prepareRequest(String url, String fallbackUrl) {
        // The URLs are stored before the foreground check, so a refused load can later be retried
        // by reloadCurrent with the same URLs.
        resourceUrl = url;
        this.fallbackUrl = fallbackUrl;

        // Only logs; the load still continues.
        if (((url == null || url.isEmpty()) && !needsFallbackUrl())) {
            Logger.debugWithInfo(LogChannel.ERRORS, logTag, "companion_request", Logger.LogCategory.CB_ADS, "bad url request");
        }

        // A load proceeds only when the view is active and the app is in the foreground.
        boolean isInForeground = active && AdSdk.isAppInForeground();

        if (!isInForeground)
        {
            // A refused load also clears what is shown, but leaves state unchanged.
            clearViews();
            // Only the background case is logged; an inactive view is refused silently.
            if (!AdSdk.isAppInForeground()) {
                Logger.debug(LogChannel.INFORMATIONAL, logTag, "companion view request is ignored because the app is in background");
            }
            return false;
        }
        else
        return true;
    }

    /**
     * Kicks off load and binds interaction handlers.
     */
    private void loadContent(String url, String fallbackUrl) {
        // Both null means there is nothing to load, which clears the view instead.
        if (resetIfNoContent(url, fallbackUrl)) return;

        if (!prepareRequest(url, fallbackUrl)) return;

        // Execute request.
        final String targetUrl = (url == null) ? fallbackUrl : url;

        // View work must run on the main thread; the callers of this method may run on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Any earlier pending view is removed so only the page being loaded stays hidden.
                dispose(pendingView);
                pendingView = null;
                WebView webView = new WebView(getContext());
                webView.setInitialScale(1);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setAppCacheEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Loads made by URL have no ad data, so getAdData below returns null and
                        // no impression is tracked for them.
                        if (newProgress == 100) {
                            if (displayedView != view) {
                                dispose(displayedView);
                                displayedView = view;
                                showView(displayedView);
                                //cleanup
                                pendingView = null;
                                state = LoadState.DISPLAYED;
                                String companionResourceUrl = getCompanionResourceURL();
                                Logger.debug(LogChannel.INFORMATIONAL, logTag, "onPageFinished with url = " + companionResourceUrl);
                                if (companionListener != null) {
                                    Logger.debug(LogChannel.INFORMATIONAL, logTag, "oblenoCompanionViewDidDisplayAd with url = " + companionResourceUrl);
                                    companionListener.onCompanionViewDidDisplayAd(OblenoCompanionView.this);
                                }
                                AdMetadata ad = getAdData();
                                if (ad != null) {
                                    CompanionAd creative = ad.getFirstCreative();
                                    TrackingDispatcher dispatcher = ((AdDataImpl) ad.getAdContext()).dispatcher;
                                    if (creative != null) {
                                        dispatcher.trackCreativeView(new TrackingEntry("AdImpression"));
                                    }
                                }
                            }
                        }
                    }
                });
                // Same timeout, error, favicon and link handling as in the other two WebView
                // paths.
                webView.setWebViewClient(new WebViewClient() {
                    private boolean pageLoading = true;
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pageLoading = false;
                    }

                    @Override
                    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                        pageLoading = true;
                        // A timeout on a fallback page reports a failure but does not reload
                        // again, since resourceUrl is then null.
                        if (!postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pageLoading) {
                                    view.stopLoading();
                                    String errorDescription = "The request timed out! timeout= 5000 ms. ";
                                    notifyDisplayFailed(errorDescription, url);
                                    reloadWithFallback();
                                }
                            }
                        }, 5000L)) {
                            Logger.debug(LogChannel.ERRORS, logTag, "Error creating the timeout!!!");
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        notifyDisplayFailed(description, failingUrl);
                        reloadWithFallback();
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        if (request.isForMainFrame() == false) {
                            Uri uri = request.getUrl();
                            if (uri.getPath().equalsIgnoreCase("/favicon.ico")) {
                                try {
                                    return new WebResourceResponse("image/png", null, null);
                                } catch (Exception e) {
                                    Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                                }
                            }

                        }
                        return null;
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        if (url.toLowerCase(Locale.ROOT).contains("/favicon.ico")) {
                            try {
                                return new WebResourceResponse("image/png", null, null);
                            } catch (Exception e) {
                                Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                            }
                        }
                        return null;
                    }

                    // Returning true in each path after the javascript: check keeps clicked links
                    // out of the ad frame.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("javascript:")) {
                            return false;
                        }

                        if (companionListener != null && companionListener.shouldOverrideCompanionClickThroughUrl(OblenoCompanionView.this, url) == true) {
                            return true;
                        }

                        if (url == null || url.isEmpty()) {
                            Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent. Invalid URL!!!");
                            return true;
                        }

                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // Needed because getContext() may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException noAppToHandleIntentException) {
                            Logger.debug(LogChannel.ERRORS, logTag, "ActivityNotFoundException! Could not start native intent with url = " + url);
                        } catch (Exception e) {
                            Logger.debug(LogChannel.ERRORS, logTag, "Could not start native intent with url = " + url + " with exception: " + e.toString());
                        }
                        return true;
                    }
                });
                webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // The page stays hidden until onProgressChanged reaches 100.
                webView.setVisibility(View.GONE);
                addView(webView);
                pendingView = webView;
                ((WebView) pendingView).loadUrl(targetUrl);
                // Set after loadUrl; the page's progress callbacks arrive later on this thread and
                // then move the state to DISPLAYED.
                state = LoadState.LOADING;
                Logger.debug(LogChannel.INFORMATIONAL, logTag, "onPageStarted with url = " + targetUrl);
                if (companionListener != null) {
                    companionListener.onCompanionViewWillLoadAd(OblenoCompanionView.this);
                }
            }
        });
    }

    /**
     * Reloads the current content in place.
     * Does nothing if the content is already displayed.
     */
    public final void reloadCurrent() {
        // In any state but DISPLAYED, repeats the last load: displayAd when the ad data is still
        // reachable, otherwise a load of the stored URLs. After a fallback reload resourceUrl is
        // null, so this loads the fallback again. With no URLs stored, it clears the view and
        // takes it out of context.
        if (!isInState(LoadState.DISPLAYED)) {
            AdMetadata adMetadata = getAdData();
            if (adMetadata != null) {
                displayAd(adMetadata, fallbackUrl);
            } else {
                loadFromRequest(resourceUrl, fallbackUrl);
            }
        }
    }

    /**
     * Cleans up the current request and views.
     */
    public void clearRequest() {
        // With both URLs null, loadContent's resetIfNoContent clears the ad data and URLs and
        // takes the view out of context; nothing happens to the views if the view is idle or
        // already detached.
        loadFromRequest(null, null);
    }

    /**
     * Loads based on the types passed in.
     *
     * @param responseText The response for the resource.
     * @param type         The ResourceType for display.
     */
    protected final void loadByType(String responseText, String fallbackUrl, CompanionAd.ResourceType type, String expectedMimeType) {
        // Unlike loadContent, this does no empty-content check before prepareRequest, so
        // responseText is stored as resourceUrl as is.
        if (!prepareRequest(responseText, fallbackUrl)) return;

        switch (type) {
            case HTML_RESOURCE:
                // With preprocessing on, "<img src='a.png'>" becomes "<html><head></head><body
                // style=...><img src='a.png'></body></html>", and then the viewport meta tag is
                // inserted right after "<head>".
                String result = preprocessingEnabled ? addViewportMeta(wrapInHtml(responseText)) : responseText;
                loadHtmlData(result, fallbackUrl);
                break;
            default:
                // Every other type is fetched. The reply's content type, not this type, then
                // decides between ImageView and WebView in loadListener.
                ImageFetcher.fetch(expectedMimeType, loadListener, resourceUrl);
                break;
        }

        // Posted after loadHtmlData's own post, and the main looper runs posts in order, so the
        // listener hears of the load only after the pending WebView exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state = LoadState.LOADING;
                Logger.debug(LogChannel.INFORMATIONAL, logTag, "onPageStarted with url = " + resourceUrl);
                if (companionListener != null) {
                    companionListener.onCompanionViewWillLoadAd(OblenoCompanionView.this);
                }
            }
        });
    }

    /**
     * Trims the content and wraps it in an html page unless it already starts with an html tag.
     *
     * @param content Content to wrap.
     * @return The content with html wrapping.
     */
    private static String wrapInHtml(String content) {
        // Null or empty content is returned unchanged. Otherwise the content is trimmed and,
        // unless it begins with exactly "<html>", wrapped in a page with an empty head and a
        // zero-margin, centred body. Content starting with "<!DOCTYPE" or "<HTML>" is wrapped as
        // well.
        if ((content != null) && content.length() > 0) {
            content = content.trim();

            if (!content.startsWith("<html>")) {
                StringBuilder builder = new StringBuilder();
                builder.append("<html>");
                builder.append("<head>");
                builder.append("</head>");

                builder.append("<body style='padding:0;margin:0;text-align:center'>");
                builder.append(content);

                builder.append("</body>");
                builder.append("</html>");
                content = builder.toString();
            }
        }

        return content;
    }

    /**
     * Shows the view.
     *
     * @param view The view to show.
     */
    static void showView(View view) {
        // bringToFront puts the view above every other child, so the new ad covers the old one
        // until that one is disposed.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /**
     * Removes the view from the hierarchy and stops any web content loading.
     *
     * @param view The view to remove.
     */
    void dispose(View view) {
        // Stops a WebView's loading before it is detached. Any Throwable is logged and swallowed,
        // so a failed removal never interrupts the swap that called this.
        if (view != null) {
            try {
                if (view instanceof WebView) {
                    ((WebView) view).stopLoading();
                }
                removeView(view);
            } catch (Throwable e) {
                Logger.debug(LogChannel.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /* Overrides */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Passes the layout straight to the superclass.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Clears the ad data and urls.
     */
    protected final void clearState() {
        // Clears only the data; the views and the state field are left to handleOutOfContext.
        adDataReference = null;

        resourceUrl = null;
        fallbackUrl = null;
    }

    /* Setters */

    public void setCompanionListener(OblenoCompanionListener listener) {
        // May be null; every listener call in this view checks for null first.
        this.companionListener = listener;
    }

    public void setInactive(boolean inactive) {
        // Affects the next load only: prepareRequest then refuses it and clears the views, while
        // what is already shown stays on screen.
        this.active = !inactive;
    }

    public void setPreprocessingHTMLResource(boolean enabled) {
        // Read by loadByType, so the change applies to the next HTML resource load.
        this.preprocessingEnabled = enabled;
    }

    /***
     * Skips setup in edit mode.
     */
    @Override
    public void setup() {
        // isInEditMode is true in layout editors, where this view skips the superclass's setup.
        if (isInEditMode()) {
            return;
        }
        super.setup();
    }

}
