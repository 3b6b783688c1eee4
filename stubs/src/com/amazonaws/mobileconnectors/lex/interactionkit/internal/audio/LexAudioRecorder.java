package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain stand-in for the Lex interaction kit's microphone recorder (aws-android-sdk-lex is not
 * served). Recording (run by AudioRecordingTask) reads 16-bit mono PCM at 16 kHz from the
 * microphone, encodes it and makes it readable from getConsumerStream as it comes. With no
 * voice-activity detector, it records for the no-speech and max-speech timeouts together, or
 * until cancelled; then the consumer stream ends.
 */
public class LexAudioRecorder {

    private static final int SAMPLE_RATE = 16000;

    private final AudioEncoder encoder;
    private final AudioTimeouts timeouts;
    /**
     * The encoded audio not yet read. Guarded by itself.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean ended;
    private volatile boolean cancelled;
    private final InputStream consumerStream = new ConsumerStream();

    LexAudioRecorder(AudioEncoder encoder, AudioTimeouts timeouts) {
        this.encoder = encoder;
        this.timeouts = timeouts;
    }

    /**
     * The encoded recording; a read waits for audio and returns -1 once recording has ended.
     */
    public InputStream getConsumerStream() {
        return consumerStream;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Records until the timeouts run out or cancel, then ends the consumer stream. Throws
     * IllegalStateException when the microphone can't be opened.
     */
    void record() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("the microphone could not be opened");
            }
            audioRecord.startRecording();
            // Without speech detection the whole sum is recorded: timeouts of 2000 and 15000 ms
            // give about 17 s unless cancelled.
            long end = SystemClock.elapsedRealtime() + timeouts.getNoSpeechTimeout() + timeouts.getMaxSpeechTimeout();
            byte[] chunk = new byte[bufferSize];
            while (!cancelled && SystemClock.elapsedRealtime() < end) {
                int read = audioRecord.read(chunk, 0, chunk.length);
                if (read > 0) {
                    byte[] encoded = encoder.encode(chunk, read);
                    synchronized (pending) {
                        pending.write(encoded, 0, encoded.length);
                        pending.notifyAll();
                    }
                } else {
                    SystemClock.sleep(10);
                }
            }
        } finally {
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            synchronized (pending) {
                ended = true;
                pending.notifyAll();
            }
        }
    }

    private final class ConsumerStream extends InputStream {
        private byte[] current = new byte[0];
        private int position;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (position == current.length) {
                synchronized (pending) {
                    while (pending.size() == 0 && !ended) {
                        try {
                            pending.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new IOException("interrupted while waiting for audio");
                        }
                    }
                    if (pending.size() == 0) {
                        return -1;
                    }
                    current = pending.toByteArray();
                    pending.reset();
                    position = 0;
                }
            }
            int count = Math.min(length, current.length - position);
            System.arraycopy(current, position, buffer, offset, count);
            position += count;
            return count;
        }
    }
}
