/*
 * Detects trigger keywords by sending recorded audio to an Amazon Lex bot. The constructor builds
 * a Lex client from a Cognito identity pool and region, plus an encoder, timeouts and VAD config.
 * startRecognition builds a recorder, buffers its output stream and starts LexStreamTask to build
 * postContentRequest. It then runs the recording task and schedules the timeout. When stopTask
 * fires, stopRecognition posts the request at most once through LexPostContentTask, or finishes
 * directly, and then cancels the recorder.
 */
package com.obleno.sdk.alert;

import android.content.Context;

import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.amazon.blueshift.bluefront.android.audio.encoder.OpusEncoder;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.lex.interactionkit.config.InteractionConfig;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.AudioRecordingTask;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.AudioRecordingTaskListener;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.AudioTimeouts;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.LexAudioRecorder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.LexAudioRecorderBuilder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.BufferedAudioEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.L16PcmEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.vad.config.DnnVADConfig;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.AudioEncoding;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lexrts.AmazonLexRuntime;
import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LexSpeechDetector extends InteractiveSpeechDetector {
    static String TAG = "b";

    InputStream audioStream;
    private Thread postThread;
    /**
     * Written on the LexStreamTask thread and read in stopRecognition; it stays null until that
     * task succeeds.
     */
    volatile PostContentRequest postContentRequest;
    final AmazonLexRuntime lexClient;
    final CognitoCredentialsProvider credentialsProvider;
    final InteractionConfig interactionConfig;
    final ClientConfiguration clientConfig;
    final AudioEncoder audioEncoder;

    private LexAudioRecorder recorder;
    private AudioTimeouts audioTimeouts;
    private final DnnVADConfig vadConfig;

    /**
     * Ensures the recording is posted at most once.
     */
    private boolean postStarted = false;
    /**
     * Kept when regionParam names no known region.
     */
    private Regions region = Regions.US_EAST_1;
    private boolean recordingStarted = false;
    AudioRecordingTask recordingTask;

    LexSpeechDetector(Context context, InteractiveEvent interactiveEvent, String botName, String botAlias, String identityPoolId, String regionParam, int delay, int timeout) {
        super(context, interactiveEvent, delay, timeout);
        this.interactionConfig = new InteractionConfig(botName, botAlias);

        try {
            // An unknown name throws; the catch keeps US_EAST_1 and logs it.
            this.region = Regions.fromName(regionParam);
        } catch (Throwable throwable) {
            Logger.debug(LogChannel.ERRORS, TAG, "Invalid region for LexSpeechDetector: " + throwable.getMessage() + ". Switching to default region: " + this.region.getName());
        }

        this.credentialsProvider = new CognitoCredentialsProvider(identityPoolId, this.region);
        this.clientConfig = new ClientConfiguration();
        // Prefixes any existing user agent, or uses the prefix alone when there is none.
        this.clientConfig.setUserAgent(!StringUtils.isBlank(this.clientConfig.getUserAgent()) ? "INTERACTION_CLIENT" + this.clientConfig.getUserAgent() : "INTERACTION_CLIENT");
        lexClient = new AmazonLexRuntimeClient(credentialsProvider, clientConfig);
        // LPCM config selects 16-bit PCM, anything else Opus. LexStreamTask later sends the
        // encoder's media type as the content type.
        audioEncoder = AudioEncoding.LPCM.equals(interactionConfig.getAudioEncoding()) ? new BufferedAudioEncoder(new L16PcmEncoder()) : new BufferedAudioEncoder(new OpusEncoder());
        // The no-speech and max-speech limits both equal the detector timeout.
        audioTimeouts = new AudioTimeouts(this.timeout, this.timeout);
        vadConfig = new DnnVADConfig(interactionConfig.getLrtThreshold(), interactionConfig.getStartPointingThreshold(), interactionConfig.getEndPointingThreshold());
    }

    private void stopRecorder() {
        // Cancels at most once, so the recording-ended notice is not repeated.
        if (recorder != null && !recorder.isCancelled()) {
            recorder.cancel();
            if (recordingStarted) {
                notifyAdEvent(SdkEvent.EventType.SPEECH_RECORDING_ENDED);
            }
        }
    }

    static boolean checkParams(Map<String, String> params) {
        return hasRequiredParams(params);
    }

    @Override
    public final void release() {
        stopRecorder();
        if (recordingTask != null) recordingTask.cancel(true);
        cancelCallbacks();
    }

    @Override
    final void startRecognition() {
        // The buffer must hold the longest possible recording. Example: timeout 5000 gives 10000
        // ms, then 10 s * 16000 * 2 = 320000 bytes. toSeconds truncates, so 700 + 700 ms sizes the
        // buffer for 1 s.
        int bufferTimeout = this.audioTimeouts.getNoSpeechTimeout() + this.audioTimeouts.getMaxSpeechTimeout();
        // seconds of audio at 16 kHz, 2 bytes per sample
        int maxBufferSize = (int) TimeUnit.MILLISECONDS.toSeconds(bufferTimeout) * 16000 * 2;

        try {
            recorder = new LexAudioRecorderBuilder(context)
                    .audioEncoder(audioEncoder)
                    .audioTimeouts(audioTimeouts)
                    .dnnVADConfig(vadConfig)
                    .build();
            this.audioStream = new BufferedInputStream(recorder.getConsumerStream(), maxBufferSize);
            // The request is built on another thread, so postContentRequest may still be null when
            // stopRecognition runs.
            Thread postThread = new Thread(new LexStreamTask(this));
            postThread.start();
        } catch (Throwable throwable) {
            Logger.debug(LogChannel.ERRORS, TAG, "Could not start " + LexSpeechDetector.class.getSimpleName() + " with reason: " + throwable.getMessage());
            // A detector that could not start reports it, and records nothing.
            fail(throwable.getMessage());
            return;
        }
        if (recorder != null || this.audioStream != null) {
            try {
                // The recording task drives the recorder with an empty listener, and the timeout
                // is scheduled only after it launches.
                recordingTask = new AudioRecordingTask(recorder, new AudioRecordingTaskListener() { });
                recordingTask.execute();
                scheduleTimeout();
            } catch (Exception e) {
                fail(e.getMessage());
            }
        }
    }

    @Override
    final void stopRecognition() {
        // Posting needs a finished request that has not been sent yet. Otherwise, for example when
        // LexStreamTask failed, the detector finishes without posting.
        if (!postStarted && postContentRequest != null) {
            postStarted = true;
            this.postThread = new Thread(new LexPostContentTask(this));
            postThread.start();
        } else {
            finish();
        }
        // The recorder is cancelled after the post thread starts, and that thread reads the
        // recorded stream.
        stopRecorder();
    }
}
