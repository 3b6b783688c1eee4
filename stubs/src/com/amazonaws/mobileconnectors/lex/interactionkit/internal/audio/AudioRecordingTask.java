package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

import android.util.Log;

/**
 * Plain stand-in for the Lex interaction kit's recording task (aws-android-sdk-lex is not
 * served): execute runs the recorder on a thread of its own, cancel stops it.
 */
public class AudioRecordingTask {

    private final LexAudioRecorder recorder;
    private Thread thread;

    public AudioRecordingTask(LexAudioRecorder recorder, AudioRecordingTaskListener listener) {
        // The listener is never stored, so this stub never reports to it, unlike the kit's task,
        // which reports its recording to its listener.
        this.recorder = recorder;
    }

    /**
     * Throws NullPointerException without a recorder.
     */
    public synchronized AudioRecordingTask execute() {
        if (recorder == null) {
            throw new NullPointerException("no recorder");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    recorder.record();
                } catch (RuntimeException e) {
                    // A failed recording just ends; record() has already ended the consumer stream.
                    Log.w("AudioRecordingTask", "recording failed: " + e);
                }
            }
        }, "LexAudioRecording");
        thread.start();
        return this;
    }

    /**
     * Stops the recording at its next read; returns whether a recording was running.
     */
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (recorder != null) {
            recorder.cancel();
        }
        return thread != null && thread.isAlive();
    }
}
