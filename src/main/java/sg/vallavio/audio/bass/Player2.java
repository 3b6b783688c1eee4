package sg.vallavio.audio.bass;

import android.net.Uri;

import rx.Observable;

import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.audio.ManualStop;
import sg.vallavio.common.data.StreamFormat;

/**
 * A player of live streams, network audio files and local audio files. Its state and metadata
 * are only reported through the observables.
 */
public interface Player2 {

    /**
     * What the player reports about its channel: PLAYING once a channel plays, ENDED when a file
     * has played to its end.
     */
    enum StreamPlayerStatus {
        PLAYING,
        ENDED
    }

    /**
     * State is reported only here and on the other observables, since every play method returns
     * nothing.
     */
    Observable<StreamPlayerStatus> getStreamPlayerStatusObservable();

    /** Plays a file on the device; its metadata follows the playback position. */
    void playLocalFile(Uri localFileUri, AODMetadata aodMetadata);

    /** Plays an audio-on-demand file from the network. */
    void playNetworkFile(Uri uri);

    /** Plays a live stream of the given format. */
    void playStream(Uri uri, StreamFormat streamFormat);

    /**
     * Pauses a file only; resumeFile continues from the same position.
     */
    void pauseFile();

    /** Resumes a file paused by pauseFile. */
    void resumeFile();

    /**
     * The target is in whole seconds, while the position observables report milliseconds.
     */
    void seekToPosition(int selectedSeconds);

    /** Stops and releases whatever plays. */
    void stopStream();

    /** ICY, HLS and file metadata as text. */
    Observable<String> getMetadataObservable();

    /** The playback position of a file, in milliseconds. */
    Observable<Long> getCurrentPosObs();

    Observable<Long> getCurrentBufferPosObs();

    /** 0 while a network file connects, 1 once it plays. */
    Observable<Integer> getNetworkFileStateObs();

    /** The length of the playing file, in milliseconds. */
    Observable<Long> getFileTotalLengthObservable();

    Observable<ManualStop> getManualStopObservable();

    /** Emits 1 when a file has played to its end. */
    Observable<Integer> getFileEndObservable();
}
