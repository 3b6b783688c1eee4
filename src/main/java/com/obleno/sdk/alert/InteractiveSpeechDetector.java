/*
 * Decides whether a listener spoke one of an interactive ad's trigger keywords, and which action
 * that chooses. The static create method validates the event's params and builds a Lex or native
 * subclass, or returns null. The constructor turns the keyword params into an ordered map from
 * keyword groups to actions. start posts a delayed permission check that calls the subclass's
 * startRecognition, and scheduleTimeout posts its stopRecognition later on the same handler.
 * Subclasses pass recognized text to matchKeywords, and cancelCallbacks removes both posted tasks.
 */
package com.obleno.sdk.alert;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.alert.RecognizerKind;
import com.obleno.sdk.alert.LexSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InteractiveSpeechDetector extends BaseDetector {
    static String TAG = "SpeechDetector";
    /**
     * Event name that subclasses emit when recognition ends without any speech.
     */
    String noSpeech = "noSpeech";

    private Runnable startTask;
    private Runnable stopTask;
    /**
     * Milliseconds from scheduleTimeout until stopTask runs; zero or less means no stop is
     * scheduled.
     */
    int timeout;
    /**
     * Milliseconds between start() and the permission check that begins recognition.
     */
    int initialDelay;

    /**
     * Groups are tried in insertion order, so the order of the multipleKeywords array is kept. Two
     * groups with equal keyword lists share one key: the later action replaces the earlier one but
     * keeps the first position.
     */
    protected final Map<List<String>, FinishedElement> keywordActions = new LinkedHashMap<>();
    /**
     * Set by the first match and never cleared here, so matchKeywords keeps returning true
     * afterwards.
     */
    boolean detected = false;

    abstract void startRecognition();

    abstract void stopRecognition();

    /**
     * tracking.method.params must be non-null here, because parseKeywords reads it; create checks
     * this before calling any subclass constructor.
     */
    InteractiveSpeechDetector(Context context, InteractiveEvent tracking, int initialDelay, int timeout) {
        super(context, tracking);
        this.initialDelay = initialDelay;
        this.timeout = timeout;
        this.parseKeywords(tracking.method.params);

        this.startTask = new Runnable() {
            @Override
            public final void run() {
                // The permission is checked when the delay elapses, not at construction. Without
                // it the detector fails and recognition never starts.
                if (InteractiveSpeechDetector.this.context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(LogChannel.DEVELOPER_ERRORS, TAG, "Missing android.permission.RECORD_AUDIO permission");
                    fail("Missing android.permission.RECORD_AUDIO permission");
                } else {
                    startRecognition();
                }
            }
        };
        this.stopTask = new Runnable() {
            @Override
            public final void run() {
                stopRecognition();
            }
        };
    }

    @Override public final void start() { super.start(); if (this.startTask != null) handler.postDelayed(this.startTask, this.initialDelay); }

    /**
     * Holds the whole recognized phrase that matched, not the keyword that matched it.
     */
    private String triggerKeyword;

    /**
     * Both silence params are required, plus at least one keyword source. When both sources are
     * present, parseKeywords uses triggerKeyword.
     */
    static boolean hasRequiredParams(Map<String, String> params) {
        return params.containsKey("silenceStartPosition") && params.containsKey("silenceDuration") && (params.containsKey("triggerKeyword") || params.containsKey("multipleKeywords"));
    }

    /**
     * Every failure is logged and returns null. silenceStartPosition becomes the initial delay and
     * silenceDuration the timeout. For example, "2000" and "5000" start listening 2 s after
     * start() and stop it 5 s after listening begins.
     */
    public static InteractiveSpeechDetector create(Context context, InteractiveEvent interactiveEvent, RecognizerKind asrType) {
        if (interactiveEvent != null) {
            InteractiveElement interactiveAsrElement = interactiveEvent.method;
            if (interactiveAsrElement != null) {
                Map<String, String> params = interactiveAsrElement.params;
                if (params != null) {
                    boolean success = false;
                    switch (asrType) {
                        case LEX:
                            success = LexSpeechDetector.checkParams(params);
                            break;
                        case NATIVE:
                            success = NativeSpeechDetector.checkParams(params);
                            break;
                    }
                    if (success) {
                        int startPosition;
                        int silenceDuration;
                        // A missing or non-numeric value throws from parseInt and makes create
                        // return null.
                        try {
                            startPosition = Integer.parseInt(params.get("silenceStartPosition"));
                            silenceDuration = Integer.parseInt(params.get("silenceDuration"));
                        } catch (Exception e) {
                            Logger.debug(LogChannel.ERRORS, TAG, "interactive ad parameters incorrectly formatted");
                            return null;
                        }
                        switch (asrType) {
                            case LEX:
                                try {
                                    // The cast assumes the remote speech config carries
                                    // LexSettings.
                                    LexSettings lexConfig = (LexSettings) RemoteSettings.getInstance().getDetectorConfig(TriggerType.SPEECH).serviceSettings;
                                    return new LexSpeechDetector(context, interactiveEvent, lexConfig.botName, lexConfig.botAlias, lexConfig.identityPoolId, lexConfig.regionType, startPosition, silenceDuration);
                                } catch (NoClassDefFoundError e) {
                                    Logger.debug(LogChannel.DEVELOPER_ERRORS, TAG, "Could not create LEX detector. Missing implementation 'com.amazonaws:aws-android-sdk-lex:x.x.x' from gradle. Exception: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                                    return null;
                                }
                            case NATIVE:
                                return new NativeSpeechDetector(context, interactiveEvent, startPosition, silenceDuration);
                            default:
                                return null;
                        }
                    } else {
                        Logger.debug(LogChannel.ERRORS, TAG, "Missing one of the mandatory params");
                        return null;
                    }
                }
            }
        }
        Logger.debug(LogChannel.ERRORS, TAG,"Missing InteractiveInfo or params");
        return null;
    }

    /**
     * triggerKeyword yields one group that maps to the event's own action. Otherwise
     * multipleKeywords must be a JSON array of objects, each with a triggerKeyword string and an
     * actionType object. A parse error stops at the failing element, and groups added before it
     * stay.
     */
    private void parseKeywords(Map<String, String> params) {
        if (params.containsKey("triggerKeyword")) {
            String triggerKeyword = params.get("triggerKeyword");
            List<String> keywords = StringUtils.splitKeywords(triggerKeyword);
            FinishedElement action = this.interactiveEvent.actionType;
            keywordActions.put(keywords, action);
        } else {
            try {
                JSONArray triggerJsonArray = new JSONArray(params.get("multipleKeywords"));
                for (int i = 0; i < triggerJsonArray.length(); i++) {
                    JSONObject triggerObject = triggerJsonArray.getJSONObject(i);
                    String triggerKeywords = triggerObject.getString("triggerKeyword");
                    List<String> keywords = StringUtils.splitKeywords(triggerKeywords);
                    FinishedElement action = new FinishedElement(triggerObject.getJSONObject("actionType"));
                    keywordActions.put(keywords, action);
                }
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, TAG, "Could not parse ad parameters with reason:" + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test under Locale.ROOT, over groups in map order,
     * then results, then keywords. Example: results ["Tell me MORE"] and group ["more"] match, so
     * triggerKeyword becomes "Tell me MORE". With no results nothing matches and the current
     * detected value is returned.
     */
    final boolean matchKeywords(List<String> results) {
        for (Map.Entry<List<String>, FinishedElement> entry : this.keywordActions.entrySet()) {
            HashMap<String, Object> eventInfo = new HashMap<String, Object>() {
                {
                    this.put("keywords", TextUtils.join(",", entry.getKey()));
                    this.put("detected", TextUtils.join(",", results));
                }
            };
            List<String> keywords = entry.getKey();
            boolean match = false;
            // The labeled break leaves both inner loops at the first hit, so the first matching
            // result in recognizer order is kept.
            search:
            for (String result: results) {
                for (String keyword: keywords) {
                    if (result.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                        this.triggerKeyword = result;
                        match = true;
                        break search;
                    }
                }
            }
            if (match) {
                detected = true;
                Logger.debugWithMap(LogChannel.INFORMATIONAL, TAG,"Keyword detected", Logger.LogCategory.REPORTING_ADS , eventInfo);

                // The action of the first matching group becomes this.finishedElement, and later
                // groups are not tried.
                this.finishedElement = entry.getValue();
                HashMap<String, String> asrResult = new HashMap<String, String>() {
                    {
                        this.put("aw_0_awz.triggerKeyword", triggerKeyword);
                    }
                };
                // Reports the detection with the matched phrase, after finishedElement has been
                // set to this group's action.
                detect("detected", asrResult);
                break;
            } else {
                Logger.debugWithMap(LogChannel.INFORMATIONAL, TAG,"Keyword not detected", Logger.LogCategory.REPORTING_ADS, eventInfo);
            }
        }
        return this.detected;
    }

    /**
     * Subclasses call this once listening has begun, so the timeout is counted from the start of
     * recognition, not from start().
     */
    final void scheduleTimeout() {
        if (timeout > 0) handler.postDelayed(this.stopTask, timeout);
    }

    final void cancelCallbacks() {
        if (startTask != null) handler.removeCallbacks(startTask);
        if (stopTask != null) handler.removeCallbacks(stopTask);
    }
}
