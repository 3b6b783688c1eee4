/*
 * Runs the interactive part of an ad: handleAd takes ad metadata, and for a server-side ad it
 * first loads the ad from a payload URL. It then starts one detector per interactive event (shake,
 * speech or dialog), chosen through remote settings, and schedules a main-looper stop after the
 * ad's duration. Detectors call back into this controller, which plays feedback, shows
 * notifications, pings tracking URLs on the SDK executor and starts the follow-up action. Actions
 * report back too, and an "extended" action can start a fresh set of detectors. The detectors and
 * actions lists, detectorStartTime and detectionDelay are shared by all these callbacks.
 */
package com.obleno.sdk.alert;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.AdError;
import com.obleno.sdk.MetadataConfig;
import com.obleno.sdk.MetadataListener;
import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.AdSdk;
import com.obleno.sdk.Ad.AdMode;
import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.RemoteSettings.SensorConfig;
import com.obleno.sdk.interactive.base.ActionFactory;
import com.obleno.sdk.interactive.base.ActionListener;
import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.alert.NotificationController;
import com.obleno.sdk.alert.AccelerometerShakeDetector;
import com.obleno.sdk.alert.WebSocketShakeDetector;
import com.obleno.sdk.alert.ServiceSettings.GestureRecognizerSettings;
import com.obleno.sdk.alert.ResourceKind;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.ads.AdMetadata;
import com.obleno.sdk.model.AdDataImpl;
import com.obleno.sdk.model.DirectAdRequest;
import com.obleno.sdk.listeners.MultiLoadCallback;
import com.obleno.sdk.vast.VastAd;
import com.obleno.sdk.vast.ad.model.tracking.DetectedElement;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;
import com.obleno.sdk.core.AppStateProvider;
import com.obleno.sdk.core.SessionHandler;
import com.obleno.sdk.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bit of glue that handles interactive ads.
 */
public final class InteractiveAdController implements Alerts, ActionListener, DetectorListener {

    /**
     * A copy-on-write list iterates over a snapshot, so detectors that remove themselves through
     * onDetectorFinished while stopDetectors or stopSimilarDetectors is walking the list cause no
     * ConcurrentModificationException.
     */
    public List<Detector> detectors = new CopyOnWriteArrayList();
    /**
     * Holds running actions from startAction until their onFinished callback removes them.
     */
    public List<InteractiveAction> actions = new ArrayList();
    /**
     * Static, so every controller instance shares one feedback mode; playFeedback reads it on each
     * detection.
     */
    private static Alerts.AlertType feedbackMode = Alerts.AlertType.SOUND_AND_VIBRATE;
    protected InteractiveAdController.EventCallback eventCallback;
    private SessionHandler adProvider;
    /**
     * Query key under which the detection delay is appended to "detected" tracking URLs.
     */
    private static String SHAKE_TIME_OFFSET_KEY = "shakeTimeOffset";
    public Context context;
    public AppStateProvider appStateProvider;
    /**
     * Passed unchanged to every posted notification, together with notificationChannel.
     */
    private int notificationId = -1;
    private NotificationChannel notificationChannel;
    /**
     * Milliseconds from the most recent primary detector start to the latest detection, set in
     * onDetected and read by sendTrackingEvents.
     */
    private long detectionDelay;
    /**
     * Reset each time startDetectors starts a detector, so with several events the delay is
     * measured from the last one started.
     */
    private long detectorStartTime;
    /**
     * handler and stopRunnable are created lazily by scheduleStop and dropped by stopDetectors, so
     * a stop after a stop builds new ones.
     */
    private Handler handler;
    public MetadataConfig metadataConfig;
    /**
     * Written by AdInfoListener with the URL of the last item of each non-empty metadata delivery.
     */
    public String eventUrl;
    private Runnable stopRunnable;
    public MetadataListener eventListener;


    /**
     * Only stores its collaborators; no detector runs until handleAd or an "extended" action
     * event.
     */
    public InteractiveAdController(Context context, SessionHandler adProvider, InteractiveAdController.EventCallback eventCallback, AppStateProvider appStateProvider) {
        this.context = context;
        this.adProvider = adProvider;
        this.eventCallback = eventCallback;
        this.appStateProvider = appStateProvider;

    }

    /**
     * Any alert type other than the three handled ones falls into default and gives no feedback.
     */
    private void playFeedback() {
        switch(feedbackMode) {
            case SOUND:
                StringUtils.playSound(this.context);
                break;
            case VIBRATE:
                StringUtils.vibrate(this.context);
                break;
            case SOUND_AND_VIBRATE:
                StringUtils.playSound(this.context);
                StringUtils.vibrate(this.context);
                break;
            default:
                return;
        }

    }

    /**
     * A pending stop is removed first, so only the latest duration counts: scheduleStop(30000),
     * then scheduleStop(15000) ten seconds later, stops detectors 25 seconds after the first call.
     * The Handler uses the main looper, so stopDetectors then runs on the main thread.
     */
    private void scheduleStop(long duration) {
        if (this.handler != null && this.stopRunnable != null) {
            this.handler.removeCallbacks(this.stopRunnable);
        }

        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }

        if (this.stopRunnable == null) {
            this.stopRunnable = new Runnable() {
                @Override
                public final void run() {
                    InteractiveAdController.this.stopDetectors();
                }
            };
        }

        this.handler.postDelayed(this.stopRunnable, duration);
    }

    /**
     * eventCallback must be set, since every detector and action outcome that becomes an SDK event
     * passes through here.
     */
    private void reportAdEvent(SdkEvent.EventType type, Map<String, String> params, InteractiveEventList events) {
        this.eventCallback.onEvent(type, params, events);
    }

    /**
     * ad must be an AdDataImpl; any other type throws ClassCastException, which the catch below
     * only logs, so no detector starts.
     */
    private void handleClientSideAd(VastAd ad, long duration) {
        try {
            // A stop is scheduled only when there are events to detect; with a null or empty event
            // list nothing starts and the duration is ignored.
            if (((AdDataImpl)ad).interactiveInfo != null && ((AdDataImpl)ad).interactiveInfo.events.size() != 0) {
                this.startDetectors(((AdDataImpl)ad).interactiveInfo);
                this.scheduleStop(duration);
            } else {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "No interactiveInfo object!");
            }
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }

    }

    /**
     * The two outer while(true) loops run just once: the inner loop walks every event and the
     * method then returns.
     */
    private void startDetectors(InteractiveEventList interactiveInfo) {
        Iterator<InteractiveEvent> iterator = interactiveInfo.events.iterator();

        while(true) {
            while(true) {
                while(iterator.hasNext()) {
                    InteractiveEvent event = iterator.next();
                    // The remote config is looked up by the event's detected action; an action
                    // with no config fails the check below and is only logged.
                    DetectorConfig config = RemoteSettings.getInstance().getDetectorConfig(event.method.detectedAction);
                    boolean passTheTest = false;
                    if (config != null) {
                        // Tap and shake configs pass only if every sensor names a type; dialog and
                        // speech need no sensor check; other trigger types fail.
                        switch(config.triggerType) {
                            case TAP:
                            case SHAKE:
                                // every sensor of a tap or shake detector needs a non-empty type
                                passTheTest = true;
                                Iterator<SensorConfig> sensorIterator = config.sensors.iterator();

                                while(sensorIterator.hasNext()) {
                                    SensorConfig sensorConfig = sensorIterator.next();
                                    if (sensorConfig.type == null || sensorConfig.type.value == null || sensorConfig.type.value.isEmpty()) {
                                        passTheTest = false;
                                        break;
                                    }
                                }
                                break;
                            case DIALOG:
                            case SPEECH:
                                passTheTest = true;
                                break;
                            default:
                                passTheTest = false;
                        }
                    } else {
                        passTheTest = false;
                    }

                    if (passTheTest) {
                        Detector detector = null;
                        TriggerType triggerType = event.method.detectedAction;
                        if (triggerType != null) {
                            // Only SHAKE, SPEECH and DIALOG build a detector here; any other
                            // action leaves detector null and the event is passed over without a
                            // log.
                            switch (triggerType) {
                                case SHAKE:
                                    // The factory picks the implementation from the detectorKind
                                    // of the SHAKE config, not from the event itself.
                                    detector = DetectorFactory.create(RemoteSettings.getInstance().getDetectorConfig(TriggerType.SHAKE).detectorKind,
                                            context, event);
                                    break;
                                case SPEECH:
                                    detector = DetectorFactory.create(RemoteSettings.getInstance().getDetectorConfig(TriggerType.SPEECH).detectorKind,
                                            context, event );
                                    break;
                                case DIALOG:
                                    detector = DetectorFactory.create(RemoteSettings.getInstance().getDetectorConfig(TriggerType.DIALOG).detectorKind,
                                            context, event );
                                    break;
                                default:
                                    detector = null;
                            }
                        }
                        if (detector != null) {
                            // Older detectors of the same class are finished before the new one
                            // joins the list, so the new detector is never finished by its own
                            // call.
                            this.stopSimilarDetectors(detector);
                            this.detectorStartTime = System.currentTimeMillis();
                            this.detectors.add(detector);
                            // The listener is set before start so that callbacks fired during
                            // start reach this controller.
                            detector.setListener(this);
                            detector.start();
                            Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onDetectorStarted: " + detector.getClass().getSimpleName());
                            this.showNotification(event.method.getNotification("started"));
                            // Runs a gesture-recognizer shake detector next to a native
                            // accelerometer one when the remote flag is on.
                            if (RemoteSettings.getInstance().grServiceForNativeShakeEnabled) {
                                this.startAdditionalDetector(detector, event);
                            }
                        }
                    } else {
                        Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Could not start detector for event with " + event.method.detectedAction);
                    }
                }

                return;
            }
        }
    }

    /**
     * Acts only for an AccelerometerShakeDetector and only if some SHAKE config has kind
     * GR_SERVICE; the first one found is used. The extra detector gets its own listener, which
     * logs, finishes the detector on detection or error and removes it on finish, so its
     * detections play no feedback, send no tracking and start no action.
     */
    private void startAdditionalDetector(Detector detector, InteractiveEvent event) {
        Detector additionalDetector = null;
        if (detector instanceof AccelerometerShakeDetector) {
            DetectorConfig shakeDetectorConfig = null;

            DetectorConfig config;
            for(Iterator<DetectorConfig> iterator = RemoteSettings.getInstance().getDetectorConfigs().iterator(); iterator.hasNext(); ) {
                config = iterator.next();
                if (config.triggerType == TriggerType.SHAKE && config.detectorKind == ResourceKind.GR_SERVICE) {
                    shakeDetectorConfig = config;
                    break;
                }
            }

            if (shakeDetectorConfig == null) {
                return;
            }

            // A GR_SERVICE shake config must carry GestureRecognizerSettings; any other settings
            // type throws ClassCastException, which leaves startDetectors.
            GestureRecognizerSettings settings = (GestureRecognizerSettings)shakeDetectorConfig.serviceSettings;
            additionalDetector = WebSocketShakeDetector.createWith(context, event, settings);
            // This matches the WebSocket detector's class, so older WebSocket detectors finish
            // while the accelerometer detector just started keeps running.
            this.stopSimilarDetectors(additionalDetector);
            this.detectors.add(additionalDetector);
            additionalDetector.setListener(new DetectorListener() {
                @Override
                public final void onAdEvent(Detector detector, SdkEvent.EventType type) {
                }

                @Override
                public final void onDetected(Detector detector, String eventName, Map<String, String> params) {
                    this.onDetectedWithoutMap(detector, eventName);
                }

                @Override
                public final void onDetectedWithoutMap(Detector detector, String eventName) {
                    Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "Additional GRServiceDetector onDetected: " + detector.getClass().getSimpleName() + " Event: " + eventName);
                    detector.finish();
                }

                @Override
                public final void onDetectorError(Detector detector, Error error) {
                    detector.finish();
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "onDetectorError: " + error.getClass().getSimpleName() + " : " + error.getMessage());
                }

                @Override
                public final void onDetectorEvent(Detector detector, String eventName, DetectedElement element) {
                }

                @Override
                public final void onDetectorFinished(Detector detector) {
                    Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onDetectorFinished: " + detector.getClass().getSimpleName());
                    InteractiveAdController.this.detectors.remove(detector);
                }
            });
            additionalDetector.start();
            Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onDetectorStarted: " + additionalDetector.getClass().getSimpleName());
        }

    }

    /**
     * Each map in trackingEvents is checked for eventName; each hit becomes one request, built,
     * extended and sent on AdSdk.executor off the caller's thread. A null element or a null or
     * empty list only logs.
     */
    private void sendTrackingEvents(final String eventName, final InteractiveElement element, final Map<String, String> extras) {
        if (element != null && element.trackingEvents != null && element.trackingEvents.size() != 0) {
            // read here, on the detection's thread, so a later detection can't change it
            final long detectionDelay = this.detectionDelay;
            AdSdk.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Map<String, String>> events = element.trackingEvents;
                    for(int i = 0; i < events.size(); ++i) {
                        if (events.get(i).containsKey(eventName)) {
                            String urlString = events.get(i).get(eventName);
                            if (eventName.equalsIgnoreCase("detected")) {
                                // Adds the delay in milliseconds of the detection that sent
                                // these events.
                                urlString = StringUtils.appendParam(urlString, InteractiveAdController.SHAKE_TIME_OFFSET_KEY + "=" + detectionDelay);
                            }

                            String key;
                            if (extras != null && extras.size() > 0) {
                                // The update clause runs after the body has set key, so each extra
                                // is appended as key=value; extras {answer=yes} add "answer=yes"
                                // to the URL.
                                for(Iterator<Map.Entry<String, String>> iterator = extras.entrySet().iterator(); iterator.hasNext(); urlString = StringUtils.appendParam(urlString, key + "=" + extras.get(key))) {
                                    Map.Entry<String, String> entry = iterator.next();
                                    key = entry.getKey();
                                }
                            }

                            HttpURLConnection connection = null;
                            URL url = null;

                            // An unparsable URL is logged and leaves url null, so only this entry
                            // is skipped and the loop goes on.
                            try {
                                url = new URL(urlString);
                            } catch (Exception e) {
                                Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
                            }

                            if (url != null) {
                                try {
                                    connection = (HttpURLConnection)url.openConnection();
                                    // Allows 30000 ms for reading the response.
                                    connection.setReadTimeout(30000);
                                    connection.setInstanceFollowRedirects(true);
                                } catch (IOException e) {
                                    Logger.debug(LogChannel.NETWORK_REQUESTS, "InteractiveAds", "HttpURLConnection IOException::" + e.getMessage());
                                } catch (Exception e) {
                                    Logger.debug(LogChannel.NETWORK_REQUESTS, "InteractiveAds", "HttpURLConnection Exception::" + e.getMessage());
                                }
                            }

                            if (connection != null) {
                                int response = 0;
                                try {
                                    // getResponseCode sends the request; the body is never read. A
                                    // logged code of 0 means the call failed before any code
                                    // arrived.
                                    response = connection.getResponseCode();
                                    Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "Response:" + response + " on:" + urlString);
                                } catch (IOException e) {
                                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "IOException::" + "response code=" + response + " url:" + urlString + " error message:" + e.getMessage());
                                } catch (Exception e) {
                                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Exception urlConnection.getResponseCode() ::" + "response code=" + response + " error message:" + e.getMessage());
                                } finally {
                                    // The connection is disconnected whether the request succeeded
                                    // or threw.
                                    connection.disconnect();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Invalid trackingEvents!");
        }
    }

    /**
     * A null map, such as an event without a notification for that stage, or disabled
     * notifications, shows nothing; otherwise the text, title and bigIconURL entries are posted.
     */
    private void showNotification(Map<String, String> notification) {
        if (notification != null && !AdSdk.areNotificationsDisabled()) {
            Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "showingNotification: " + notification.get("title"));
            StringUtils.postNotification(this.context, notification.get("text"), notification.get("title"), notification.get("bigIconURL"), this.notificationId, this.notificationChannel);
        }

    }

    /**
     * The payload value is the ad URL for a direct request. An empty or null value is only logged,
     * and any exception, including from getPayload, is caught and logged.
     */
    private void handleServerSideAd(AdMetadata adMetaData) {
        try {
            if (adMetaData.getPayload().value != null && !adMetaData.getPayload().value.isEmpty()) {
                DirectAdRequest request = new DirectAdRequest();
                request.adUrl = adMetaData.getPayload().value;
                request.deliveryType = adMetaData.getAdMode();
                AdSdk.getAdLoader().request(request, new MultiLoadCallback() {
                    @Override
                    public final void onError(AdError error) {
                        Logger.debug(LogChannel.ERRORS, "InteractiveAds", "ObleNoServer response error: " + error.toString());
                    }

                    @Override
                    public final void onLoaded(ArrayList<VastAd> ads) {
                        // Detectors of the previous ad are cancelled before the loaded ad starts
                        // its own, and this happens even when the list is empty.
                        InteractiveAdController.this.stopDetectors();
                        if (ads.size() > 0) {
                            // The loaded ad goes through the client-side path, using the duration
                            // of the original metadata.
                            InteractiveAdController.this.handleClientSideAd(ads.get(0), adMetaData.getDurationMillis());
                        }

                        if (ads.size() > 1) {
                            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "We should receive only one ad for Direct Selection");
                        }

                    }
                });
            } else {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "No DirectSelection url for an InteractiveAd !?!?!?!?");
            }
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }

    }

    /**
     * Finishes each listed detector whose runtime class equals the new one's exactly, so a
     * subclass doesn't count. When the new detector is a NotificationController, the loop
     * condition skips every entry and nothing is finished.
     */
    private void stopSimilarDetectors(Detector newDetector) {
        Iterator<Detector> iterator = this.detectors.iterator();

        while(true) {
            Detector detector;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                detector = iterator.next();
            } while(!(detector.getClass() == newDetector.getClass()) || newDetector instanceof NotificationController);

            detector.finish();
        }
    }

    /**
     * Shows the action's "finished" notification before dropping the action from the actions list.
     */
    @Override
    public final void onFinished(InteractiveAction action) {
        this.showNotification(action.getRequest().getNotification("finished"));
        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onActionFinished: " + action.getClass().getSimpleName());
        this.actions.remove(action);
    }

    /**
     * Order matters: detectionDelay is computed before sendTrackingEvents, whose snapshot copies
     * it into the "detected" URL. The detector is finished first, and the follow-up action and the
     * INTERACTION_DETECTED event come last.
     */
    @Override
    public final void onDetected(Detector detector, String eventName, Map<String, String> params) {
        if (!(detector instanceof NotificationController)) {
            this.playFeedback();
        }

        this.showNotification(detector.getInteractiveEvent().method.getNotification("detected"));
        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onDetected: " + detector.getClass().getSimpleName() + " Event: " + eventName);
        detector.finish();
        // A detector started at 1000 ms and detecting at 3500 ms gives 2500, sent as
        // shakeTimeOffset=2500.
        this.detectionDelay = System.currentTimeMillis() - this.detectorStartTime;
        this.sendTrackingEvents(eventName, detector.getInteractiveEvent().method, params);
        // A detector with no finished element gives null, and startAction then does nothing.
        this.startAction(detector.getFinishedElement());
        this.onAdEvent(detector, SdkEvent.EventType.INTERACTION_DETECTED);
    }

    @Override
    public final void onDetectorEvent(Detector detector, String eventName, DetectedElement element) {
        // Intermediate detector events are only tracked, with no extra parameters and no
        // notification.
        this.sendTrackingEvents(eventName, element, null);
        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onDetectorEvent: " + detector.getClass().getSimpleName() + " with Event : " + eventName);
    }

    @Override
    public final void onEventWithParams(String eventName, FinishedElement element, Map<String, String> params) {
        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onActionEvent: with eventName: " + element.actionType.toString() + " action:" + eventName);
        this.sendTrackingEvents(eventName, element, params);
        InteractiveEventList events = null;
        if (eventName.equals("extended")) {
            if (element.params.containsKey("interactiveInfo")) {
                events = new InteractiveEventList(element.params.get("interactiveInfo"));
            }

            if (events != null) {
                this.startDetectors(events);
                // Detectors are already running when the duration is parsed; a missing or
                // non-numeric mediaFileDuration throws NumberFormatException here, so no stop is
                // scheduled and no extension is reported.
                long mediaFileDuration = Long.parseLong(element.params.get("mediaFileDuration"));
                this.scheduleStop(mediaFileDuration);
                this.reportAdEvent(SdkEvent.EventType.INTERACTION_AD_EXTENDED, element.params, events);
            }
        } else if (eventName.equals("skip")) {
            this.reportAdEvent(SdkEvent.EventType.AD_SKIPPED, null, null);
        }

    }

    @Override
    public final void onAdEvent(Detector detector, SdkEvent.EventType eventType) {
        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onAdEvent: " + detector.getClass().getSimpleName() + " with AdEventType:" + eventType.name());
        this.reportAdEvent(eventType, null, null);
    }

    /**
     * The detector is finished and "error" tracking is sent before any fallback is tried.
     */
    @Override
    public final void onDetectorError(Detector detector, Error error) {
        Logger.debug(LogChannel.ERRORS, "InteractiveAds", "onDetectorError: " + detector.getClass().getSimpleName() + " with Error: " + error.getMessage());
        detector.finish();
        this.sendTrackingEvents("error", detector.getInteractiveEvent().method, null);
        switch(detector.getInteractiveEvent().method.detectedAction) {
            case SPEECH:
            default:
                break;
            case DIALOG:
                break;
            case SHAKE:
                // a failed gesture recognizer shake detector falls back to a native one; a failed
                // native one does not start another
                DetectorConfig detectorConfig = RemoteSettings.getInstance().getDetectorConfig(TriggerType.SHAKE);
                // The fallback native detector is neither passed to stopSimilarDetectors nor given
                // a new detectorStartTime, so a later delay still counts from the original start.
                if (detectorConfig.serviceSettings instanceof GestureRecognizerSettings && !(detector instanceof AccelerometerShakeDetector)) {
                    Detector nativeDetector = DetectorFactory.create(ResourceKind.NATIVE, this.context, detector.getInteractiveEvent());
                    if (nativeDetector != null) {
                        this.detectors.add(nativeDetector);
                        nativeDetector.setListener(this);
                        nativeDetector.start();
                    }
                }
        }

    }

    /**
     * Both primary detectors and the extra gesture-recognizer detector leave the list through a
     * finished callback like this one.
     */
    @Override
    public final void onDetectorFinished(Detector detector) {
        this.detectors.remove(detector);
        Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "onDetectorFinished: " + detector.getClass().getSimpleName());
    }

    /**
     * Adapts the map-less callback to onDetected with null params, so no extras are appended to
     * tracking URLs.
     */
    @Override
    public final void onDetectedWithoutMap(Detector detector, String eventName) {
        this.onDetected(detector, eventName, null);
    }

    @Override
    public final void onEvent(String eventName, FinishedElement element) {
        // Adapts to onEventWithParams with null params, which reach sendTrackingEvents as no
        // extras.
        this.onEventWithParams(eventName, element, null);
    }

    /**
     * Delegates to the session handler's current ad break data.
     */
    public final AdMetadata getCurrentAd() {
        return this.adProvider.getAdBreakData();
    }

    /**
     * A null element or an element that ActionFactory cannot map starts nothing. The action is
     * added to actions before perform, so an onFinished fired during perform finds it to remove,
     * and an exception from perform is only logged.
     */
    public final void startAction(FinishedElement element) {
        if (element != null) {
            InteractiveAction action = ActionFactory.create(element);
            if (action != null) {
                action.setListener(this);

                try {
                    this.actions.add(action);
                    action.perform(this.context);
                } catch (Exception e) {
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Action " + action.getClass().getSimpleName() + " failed to start with reason: " + e.getMessage());
                }
            }

        }
    }

    /**
     * Null metadata and non-interactive ads are only logged; an interactive ad in any mode other
     * than client or server side does nothing.
     */
    public final void handleAd(AdMetadata adMetaData) {
        if (adMetaData != null && adMetaData.isInteractiveAd()) {
            if (adMetaData.getAdMode() == AdMode.CLIENT_SIDE) {
                this.handleClientSideAd(adMetaData.getAdContext(), adMetaData.getDurationMillis());
            } else if (adMetaData.getAdMode() == AdMode.SERVER_SIDE) {
                this.handleServerSideAd(adMetaData);
            }
        } else {
            Logger.debug(LogChannel.INFORMATIONAL, "InteractiveAds", "Not an interactive ad");
        }
    }

    /**
     * Removes the pending scheduled stop and drops the handler and runnable, so the next
     * scheduleStop builds new ones. Every detector in the current snapshot is then cancelled.
     */
    public final void stopDetectors() {
        if (this.handler != null && this.stopRunnable != null) {
            this.handler.removeCallbacks(this.stopRunnable);
            this.stopRunnable = null;
            this.handler = null;
        }

        Iterator<Detector> iterator = this.detectors.iterator();

        while(iterator.hasNext()) {
            Detector detector = iterator.next();
            // Each detector leaves the list when it reports that it finished.
            detector.cancel();
        }

    }

    /**
     * params is null for most events; for INTERACTION_AD_EXTENDED it carries the action element's
     * params along with the new event list.
     */
    public interface EventCallback {
        void onEvent(SdkEvent.EventType type, Map params, InteractiveEventList events);
    }
}
