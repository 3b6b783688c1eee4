/*
 * Detects trigger keywords with the platform SpeechRecognizer. The constructor reads the language
 * param and builds a recognizer plus a reusable intent whose silence limits equal the timeout.
 * When informational logging is on, it also requests the device's language details.
 * startRecognition starts listening and schedules the timeout, and the listener reports recording
 * start and end. It matches partial and final results against the keyword groups and then finishes
 * or fails. release stops listening, cancels pending tasks and destroys the recognizer.
 */
package com.obleno.sdk.alert;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class NativeSpeechDetector extends InteractiveSpeechDetector {
    private static final String TAG = "c";

    SpeechRecognizer recognizer;

    /**
     * True from onReadyForSpeech until stop, error, final results or a matching partial result
     * clears it, so recording-ended is sent once per session.
     */
    boolean speaking = false;


    Intent recognizerIntent;
    private String language = null;
    /**
     * A single permit lets only one partial-results batch be matched at a time.
     */
    private final Semaphore resultsLock = new Semaphore(1);

    /**
     * Any exception here, such as a null language value, fails the detector and leaves later
     * fields null; startRecognition then does nothing.
     */
    NativeSpeechDetector(Context context, InteractiveEvent interactiveEvent, int delay, int timeout) {
        super(context, interactiveEvent, delay, timeout);
        try {
            final Map<String, String> params = this.interactiveEvent.method.params;
            // The reply only feeds languageReceiver's log line, so it is requested only when that
            // channel is enabled.
            if (Logger.enabledChannels().contains(LogChannel.INFORMATIONAL)) {
                Intent languageInfoIntent = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");
                this.context.sendOrderedBroadcast(languageInfoIntent, null, languageReceiver, null, Activity.RESULT_OK, null, null);
            }
            this.language = params.get("language");
            // Turns, for example, "en_US" into "en-US", the tag form that EXTRA_LANGUAGE takes.
            this.language = this.language.replace("_", "-");
            this.recognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
            this.recognizer.setRecognitionListener(recognitionListener);
            this.recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.context.getPackageName());
            // Up to ten hypotheses, and matchKeywords tries each one.
            this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            // The minimum input length and both silence lengths are all set to the timeout in
            // milliseconds.
            this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, this.timeout);
            this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, this.timeout);
            this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, this.timeout);
            // An empty language only logs; the intent then carries no language extra.
            if (this.language != null && !this.language.isEmpty()) {
                this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.language);
                this.recognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[] {this.language});
            } else {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Invalid language");
            }
        } catch (Throwable throwable) {
            fail(throwable.getMessage());
        }
    }

    static boolean checkParams(Map<String, String> params) {
        return hasRequiredParams(params) && params.containsKey("language");
    }

    @Override
    public final void release() {
        // Stopping first lets an active session send recording-ended before the recognizer is
        // destroyed.
        stopRecognition();
        cancelCallbacks();
        if (recognizer != null) recognizer.destroy();
    }

    @Override
    final void startRecognition() {
        if (this.recognizer != null) {
            // stopTask later calls stopListening, and results then arrive through
            // recognitionListener.
            this.recognizer.startListening(this.recognizerIntent);
            scheduleTimeout();
        }
    }

    @Override
    final void stopRecognition() {
        if (this.recognizer != null) {
            this.recognizer.stopListening();
        }
        if (speaking) {
            speaking = false;
            notifyAdEvent(SdkEvent.EventType.SPEECH_RECORDING_ENDED);
        }
    }

    RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public final void onReadyForSpeech(Bundle bundle ) {
            notifyAdEvent(SdkEvent.EventType.SPEECH_RECORDING_STARTED);
            speaking = true;
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "onReadyForSpeech");
        }

        @Override
        public final void onBufferReceived(byte[] buffer) {
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "onBufferReceived");
        }

        @Override
        public final void onRmsChanged(float rmsdB) {
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "RmsChanged: " + rmsdB);
        }

        @Override
        public final void onBeginningOfSpeech() {
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "onBeginningOfSpeech");
        }

        @Override
        public final void onEndOfSpeech() {
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "onEndOfSpeech");
        }

        @Override
        public final void onError(int error) {
            Logger.debug(LogChannel.ERRORS, TAG, String.valueOf(error));
            if (speaking) {
                speaking = false;
                notifyAdEvent(SdkEvent.EventType.SPEECH_RECORDING_ENDED);
            }
            // A speech timeout means nothing was heard: the no-speech event is emitted and the
            // detector finishes normally. Any other code fails it.
            if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                emitEvent(noSpeech);
                finish();
            } else {
                fail("Error code: " + error);
            }
        }

        @Override
        public final void onResults(Bundle results) {
            if (speaking) {
                speaking = false;
                notifyAdEvent(SdkEvent.EventType.SPEECH_RECORDING_ENDED);
            }
            ArrayList<String> recognized = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // The detector finishes whether or not a keyword matched.
            matchKeywords(recognized);
            finish();
        }

        @Override
        public final void onPartialResults(Bundle bundle) {
            try {
                // An interrupted wait skips this batch of partial results.
                resultsLock.acquire();
            } catch (InterruptedException ignored) {
                return;
            }
            try {
                List<String> input = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // The detected check stops matching after an earlier partial result matched. A
                // match finishes the detector without waiting for final results.
                if (!detected && matchKeywords(input)) {
                    if (speaking) {
                        speaking = false;
                        notifyAdEvent(SdkEvent.EventType.SPEECH_RECORDING_ENDED);
                    }
                    finish();
                }
            } catch (Throwable ignored) {
            } finally {
                // Released whatever happened, so later partial results are not blocked.
                resultsLock.release();
            }
        }

        @Override
        public void onEvent(int eventType, Bundle bundle) {}
    };

    /**
     * Only logs the language preference and supported languages from the ordered broadcast's
     * result extras.
     */
    BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        private String languagePreference;
        private List<String> supportedLanguages;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true yields an empty bundle rather than null when no extras were set.
            Bundle bundle = this.getResultExtras(true);
            if (bundle.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                this.languagePreference = bundle.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
            }
            if (bundle.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                this.supportedLanguages = bundle.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            }
            StringBuilder supportedLanguagesString = new StringBuilder();
            if (this.supportedLanguages != null) {
                for (String supportedLanguage : this.supportedLanguages) {
                    // Every entry, the last included, is followed by ", ".
                    supportedLanguagesString.append(supportedLanguage).append(", ");
                }
            }
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "languagePreference= " + this.languagePreference + " supportedLanguages= " + supportedLanguagesString.toString());
        }
    };
}
