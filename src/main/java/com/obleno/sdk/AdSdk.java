package com.obleno.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.obleno.sdk.alert.InteractiveAdController;
import com.obleno.sdk.companionView.CompanionConfig;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.core.ActivityTracker;
import com.obleno.sdk.core.ConsentStatus;
import com.obleno.sdk.core.RefreshNotifier;
import com.obleno.sdk.core.SdkController;
import com.obleno.sdk.impression.ImpressionManager;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.model.AdRequester;
import com.obleno.sdk.request.AdRequestManager;
import com.obleno.sdk.sender.Delayable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Static entry point of the SDK. The host calls init once from Application.onCreate; the player
 * then calls decorateUrl before opening a stream, startSession once it plays and stopSession when
 * it stops. Before init every call is safe: decorateUrl returns null and the session calls do
 * nothing.
 */
public final class AdSdk {

    private static final String TAG = "OblenoSDK";

    /**
     * Background work of the SDK: requests, tracking pings, image fetches, the config load.
     */
    public static Executor executor = Executors.newCachedThreadPool(daemonThreads("com.obleno.sdk"));
    /**
     * Sonar uploads, one at a time.
     */
    public static Executor sonarExecutor = Executors.newSingleThreadExecutor(daemonThreads("com.obleno.sonar"));

    /**
     * Published by init only after the controller is built and wired. The unlocked calls read it
     * once into a local, so one call sees one value.
     */
    private static volatile SdkController controller;
    private static volatile Application application;
    private static volatile SdkConfig serverConfig;
    private static volatile MetadataConfig metadataConfig;
    /**
     * Not volatile: this and sessionListener are written and read only under the class lock, in
     * init and the setters.
     */
    private static CompanionConfig companionConfig;
    private static WeakReference<SdkEvent.SessionListener> sessionListener;
    private static volatile String installationId;
    /**
     * The persistent impression queue's manager, built by init; null before.
     */
    private static volatile ImpressionManager impressionManager;
    /**
     * Companion views built before init; they are handed to the controller by init. Guarded by
     * the class lock.
     */
    private static final List<WeakReference<OblenoCompanionView>> pendingViews = new ArrayList<>();

    private AdSdk() {
    }

    /**
     * Builds the SDK controller and starts it: listener id, stored settings, remote configuration
     * (serverConfig.configName), then sonar and location. A second call does nothing.
     *
     * @param application  the host application
     * @param params       host options, or null for the defaults
     * @param serverConfig the SDK server (companion banners, remote configuration), or null for
     *                     none: then no companion banner is requested
     */
    public static synchronized void init(Application application, SdkParams params, SdkConfig serverConfig) {
        // The check and the whole set-up run under the class lock, so concurrent calls build only
        // one controller.
        if (controller != null) {
            Logger.debug(LogChannel.DEVELOPER_ERRORS, TAG, "init called twice, the second call is ignored");
            return;
        }
        AdSdk.application = application;
        AdSdk.serverConfig = serverConfig;
        ActivityTracker.register(application);
        // Each return of the app to the foreground asks for a refresh.
        ActivityTracker.getInstance().addListener(new ActivityTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                RefreshNotifier.getInstance().notifyRefresh();
            }
        });
        SharedPreferences preferences = application.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE);
        installationId = preferences.getString("installation-id", null);
        // Generated once and stored; apply writes in the background, and the value in memory is
        // used from now on.
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            preferences.edit().putString("installation-id", installationId).apply();
        }

        // The constructor is protected: the facade builds the controller as an anonymous subclass.
        SdkController sdkController = new SdkController(application, params) {
        };
        if (serverConfig != null) {
            // Without a server config the controller keeps its own file name.
            sdkController.location.fileName = serverConfig.configName;
        }
        // Settings made through the setters before init are carried over here; a null leaves the
        // controller's own value.
        if (companionConfig != null) {
            sdkController.companionAdManager.config = companionConfig;
        }
        if (sessionListener != null) {
            sdkController.listenerRef = sessionListener;
        }
        for (WeakReference<OblenoCompanionView> view : pendingViews) {
            // Views already collected while waiting are dropped.
            if (view.get() != null) {
                sdkController.companionAdManager.views.add(view);
            }
        }
        // Cleared so the list holds no references after init; later views go straight to the
        // controller.
        pendingViews.clear();
        // The ad loader (and parser) requests and parses VAST; the impression manager resumes
        // sending the impressions saved by an earlier run.
        sdkController.dataProvider = new AdRequestManager(application, sdkController);
        impressionManager = new ImpressionManager(application, sdkController.companionAdManager, sdkController);
        controller = sdkController;
        // Runs under the class lock: setters called meanwhile wait until it returns, though the
        // unlocked calls already see the controller.
        sdkController.initialize();
    }

    /**
     * The manager of the persistent impression queue, or null before init.
     */
    public static ImpressionManager getImpressionManager() {
        return impressionManager;
    }

    /**
     * The stream URL with the SDK's listener parameters added, or null before init (the caller
     * then keeps its URL).
     */
    public static String decorateUrl(String url) {
        SdkController sdkController = controller;
        if (sdkController == null || url == null) {
            return null;
        }
        // Without a configuration the session gets an empty one, which turns the long-poll and
        // live reporting off: a null would keep the one of an earlier session.
        MetadataConfig config = metadataConfig;
        return sdkController.decorateUrlWithParams(url, config != null ? config : new MetadataConfig());
    }

    /**
     * Like decorateUrl, for tracking URLs: it leaves the session's metadata configuration alone.
     */
    public static String decorateTrackingUrl(String url) {
        SdkController sdkController = controller;
        if (sdkController == null || url == null) {
            return null;
        }
        return sdkController.decorateUrl(url);
    }

    /**
     * An ad request URL as the ad server takes it: the listener parameters (SDK version,
     * timestamp, listener id, consent and the like) are added, as for tracking URLs. Before init
     * the URL is returned unchanged.
     */
    public static String signUrl(String url) {
        // A null here means either before init or a null url; in both cases the given url comes
        // back, null included.
        String decorated = decorateTrackingUrl(url);
        return decorated != null ? decorated : url;
    }

    /**
     * The stream (the decorated URL) started playing: metrics pings, the metadata long-poll and
     * companion refresh start.
     */
    public static void startSession(String url) {
        SdkController sdkController = controller;
        if (sdkController == null) {
            Logger.debug(LogChannel.DEVELOPER_ERRORS, TAG, "startSession before init is ignored");
            return;
        }
        sdkController.startSession(url);
    }

    /**
     * The stream stopped: pings and the long-poll stop and a running ad break ends.
     */
    public static void stopSession() {
        SdkController sdkController = controller;
        if (sdkController == null) {
            return;
        }
        sdkController.stopSession();
    }

    /**
     * Sets the companion banner zones. Null goes back to an empty configuration.
     */
    public static synchronized void setCompanionConfig(CompanionConfig config) {
        // Kept so that an init called later hands it to the controller.
        companionConfig = config != null ? config : new CompanionConfig();
        if (controller != null) {
            controller.companionAdManager.config = companionConfig;
        }
    }

    /**
     * Sets the listener of session events (ad break started and ended, interactions). It is held
     * weakly: the host keeps a reference to it.
     */
    public static synchronized void setSessionListener(SdkEvent.SessionListener listener) {
        // Null also clears the controller's listener.
        sessionListener = listener != null ? new WeakReference<>(listener) : null;
        if (controller != null) {
            controller.listenerRef = sessionListener;
        }
    }

    /**
     * Sets the metadata configuration used by the next decorateUrl and startSession; null turns
     * the metadata long-poll off for later sessions.
     */
    public static synchronized void setMetadataConfig(MetadataConfig config) {
        // Not handed to the controller here; decorateUrl and getDelayable read it through the
        // volatile field.
        metadataConfig = config;
    }

    /**
     * Hands a long-poll metadata item to the controller, which starts an ad break when the text
     * carries "adwData=".
     */
    public static void dispatchMetadata(MetadataItem item) {
        SdkController sdkController = controller;
        if (sdkController == null || item == null) {
            return;
        }
        // Only the text is forwarded: the item's url and timestamp are dropped and extraData stays
        // null.
        sdkController.onMetadata(new MetadataEntry(item.text, null));
    }

    /**
     * Called by BaseView.setup: an OblenoCompanionView receives companion banners from then on.
     */
    static synchronized void registerView(BaseView view) {
        // Other BaseView subclasses are not registered.
        if (!(view instanceof OblenoCompanionView)) {
            return;
        }
        // Held weakly so a discarded view can be collected; init skips references already cleared.
        WeakReference<OblenoCompanionView> reference = new WeakReference<>((OblenoCompanionView) view);
        if (controller != null) {
            controller.companionAdManager.views.add(reference);
        } else {
            pendingViews.add(reference);
        }
    }

    public static String getVersion() {
        return ConsentStatus.sdkVersion;
    }

    public static String getSdkVersion() {
        // Same value as getVersion.
        return ConsentStatus.sdkVersion;
    }

    /**
     * The interactive-ad controller of the session, or null before init.
     */
    public static InteractiveAdController getController() {
        SdkController sdkController = controller;
        return sdkController != null ? sdkController.adMetadataHandler : null;
    }

    /**
     * The same controller as getController, which is how every caller uses it.
     */
    public static InteractiveAdController getInstance() {
        return getController();
    }

    /**
     * The ad loader set on the controller, or null when none is set.
     */
    public static AdRequester getAdLoader() {
        SdkController sdkController = controller;
        return sdkController != null ? sdkController.dataProvider : null;
    }

    /**
     * The ad parser: the same object as the ad loader.
     */
    public static AdRequester getAdParser() {
        return getAdLoader();
    }

    /**
     * The player clock of the metadata configuration, or null.
     */
    public static Delayable getDelayable() {
        MetadataConfig config = metadataConfig;
        return config != null ? config.player : null;
    }

    public static Delayable getPlayer() {
        return getDelayable();
    }

    /**
     * True until init has run.
     */
    public static boolean isDisabled() {
        // Turns false as soon as init publishes the controller, even while initialize is still
        // running.
        return controller == null;
    }

    /**
     * True when the user turned the app's notifications off, and before init.
     */
    public static boolean areNotificationsDisabled() {
        Application app = application;
        if (app == null) {
            return true;
        }
        try {
            return !NotificationManagerCompat.from(app).areNotificationsEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Whether an activity of the app is resumed; true before init, when nothing tracks it.
     */
    public static boolean isAppInForeground() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        // No tracker counts as foreground.
        return tracker == null || tracker.foreground;
    }

    /**
     * The SDK server settings given to init, or null.
     */
    public static SdkConfig getConfig() {
        return serverConfig;
    }

    public static SdkConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * The listener id (advertising id or a random id), or null before it is known.
     */
    public static String getListenerId() {
        SdkController sdkController = controller;
        if (sdkController == null) {
            return null;
        }
        String id = sdkController.location.listenerId.get();
        // An empty id is reported as null, so callers test only for null.
        return id == null || id.isEmpty() ? null : id;
    }

    /**
     * A random id kept for the life of the installation, or null before init.
     */
    public static String getInstallationId() {
        return installationId;
    }

    /**
     * Log events go to remote monitoring only after init and while the user has not denied
     * GDPR consent.
     */
    public static boolean isRemoteLoggingAllowed() {
        // Only an explicit DENIED blocks it; a state not yet set allows it.
        return controller != null && ConsentStatus.consentState != GdprConsent.State.DENIED;
    }

    private static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
