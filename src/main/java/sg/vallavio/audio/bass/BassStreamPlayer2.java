/*
 * Plays local files, network files and live streams through the native BASS library, and turns its
 * sync callbacks and once-per-second polls into RxJava streams for player status, position,
 * length, metadata and connection drops. The constructor initialises BASS and its plugins and
 * creates the subjects. Each play call then creates a channel, registers sync callbacks, starts
 * playback and records the handle in currentChannel, which pause, resume, seek and stop all act
 * on. For files, a one-second timer publishes position and position-linked metadata, and a
 * connection monitor mutes output when the download breaks early; a second pipeline seeks back to
 * the saved byte position once the channel is playing again. For streams, ICY tags or HLS EXTINF
 * tags feed the same metadata stream, with HLS tags delayed by the estimated buffered audio.
 */
package sg.vallavio.audio.bass;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obleno.sdk.AdSdk;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSHLS;
import com.un4seen.bass.BASS_AAC;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AODMetadataItem;
import sg.vallavio.adwizz.AODProcessor;
import sg.vallavio.audio.ManualStop;
import sg.vallavio.audio.StreamAuthentication;
import sg.vallavio.audio.StreamPlayer2Exception;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

public class BassStreamPlayer2 implements Player2 {

    /**
     * Prefix of every metadata string this player emits; on its own it means there is no title to
     * show.
     */
    public static final String EMPTY_METADATA = "StreamUrl=";
    /**
     * Read-only view of rawICYMetadataSubject, which carries ICY tags, HLS-derived strings and
     * file metadata alike; getMetadataObservable drops nulls from it.
     */
    private final Observable<String> rawICYMetadataObs;
    /**
     * Connection monitor for the current file; null means none is running, and
     * startFileConnectionMonitoring relies on that to keep at most one.
     */
    private Subscription fileStatusSubscription;
    /**
     * Per-second position poller started for a file; playStream and stopStream cancel it.
     */
    private Subscription currentPositionSubscription;
    private Subscription channelStatusSubscription;
    /**
     * Created anew by each playStream and used to emit HLS titles after a delay; stopStream shuts
     * it down.
     */
    private ScheduledExecutorService hlsMetadataScheduler;
    private Subscription processedHlsMetadataSubscription;
    /**
     * Whatever is emitted here is forwarded to rawICYMetadataSubject through
     * processedHlsMetadataSubscription.
     */
    private PublishSubject<String> hlsMetadataSubject;
    private final Observable<Player2.StreamPlayerStatus> streamPlayerStatusObs;
    /**
     * Position in milliseconds, sampled once per second while a file plays.
     */
    private PublishSubject<Long> currentPositionMillisPublish;
    /**
     * Emits 0 when a network file is requested and 1 when positionSyncCallback fires.
     */
    private PublishSubject<Integer> networkFileStateSubject;
    private PublishSubject<Integer> playbackStateSubject;
    private AODProcessor aodProcessor;
    /**
     * Items are deduplicated and turned into "StreamUrl=..." strings on the main thread by
     * subscribeAODMetadataObs.
     */
    private PublishSubject<AODMetadataItem> aodMetadataSubject;
    private Observable<AODMetadataItem> aodMetadataObs;
    /**
     * Each subscriber of this Rx interval gets its own one-second timer, so the position poller
     * and the monitor tick independently.
     */
    private Observable<Long> secondsTimerObs;
    /**
     * Pair of (length in bytes, length in ms), seeded with (0, 0) so that combineLatest in the
     * monitor has a value from the first tick.
     */
    private BehaviorSubject<Tuple2<Long, Long>> fileTotalLengthSubject;
    /**
     * Pair of (channel handle, BASS_ChannelIsActive state), seeded with (0, 0).
     */
    private BehaviorSubject<Tuple2<Integer, Long>> channelStatusSubject;
    /**
     * Pair of (dropped, byte position at the drop); (false, 0) means the connection is open or the
     * file has finished.
     */
    private PublishSubject<Tuple2<Boolean, Long>> streamDroppedSubject;
    /**
     * Emits 1 each time a file channel reaches its end.
     */
    private PublishSubject<Integer> fileEndSubject;

    private static final String BASS_LOGTAG = "BASSPlayer";
    private PublishSubject<String> rawICYMetadataSubject;
    private PublishSubject<Player2.StreamPlayerStatus> streamPlayerStatusSubject;
    private StreamEndSyncCallback streamEndSyncCallback = new StreamEndSyncCallback();
    private FileEndSyncCallback fileEndSyncCallback = new FileEndSyncCallback();
    private MetaSyncCallback metaSyncCallback = new MetaSyncCallback();
    private StreamDownloadCallback streamDownloadCallback = new StreamDownloadCallback();
    private PositionSyncCallback positionSyncCallback = new PositionSyncCallback();
    /**
     * Handle of the last channel passed to setupChannelAndPlay; 0 until the first play, and
     * isValidChannel treats 0 as no channel.
     */
    private int currentChannel = 0;
    /**
     * Set by pauseFile; resumeFile calls BASS only while it is true.
     */
    private boolean isPaused = false;
    private HLSMetaSyncCallback hlsMetaSyncCallback = new HLSMetaSyncCallback();

    public BassStreamPlayer2(Context context) throws StreamPlayer2Exception {
        // BASS must be ready before any subject is built. A failed init aborts construction, while
        // an already-initialised library counts as success (see initLibrary).
        if(!initLibrary(context))
            throw new StreamPlayer2Exception("BASS Init Failed");


        rawICYMetadataSubject = PublishSubject.create();
        rawICYMetadataObs =  rawICYMetadataSubject;


        streamPlayerStatusSubject = PublishSubject.create();
        streamPlayerStatusObs = streamPlayerStatusSubject;

        currentPositionMillisPublish = PublishSubject.create();
        networkFileStateSubject = PublishSubject.create();
        playbackStateSubject = PublishSubject.create();
        aodProcessor = new AODProcessor();


        aodMetadataSubject = PublishSubject.create();
        aodMetadataObs = aodMetadataSubject;

        // Subscribed before any play call, so even the first metadata item is converted and
        // published.
        subscribeAODMetadataObs();

        secondsTimerObs = Observable.interval(1, TimeUnit.SECONDS);
        fileTotalLengthSubject = BehaviorSubject.create(new Tuple2<>(0L, 0L));
        channelStatusSubject = BehaviorSubject.create(new Tuple2<>(0, 0L));
        streamDroppedSubject = PublishSubject.create();
        fileEndSubject = PublishSubject.create();

    }

    @Override
    public Observable<Player2.StreamPlayerStatus> getStreamPlayerStatusObservable() {
        return streamPlayerStatusObs;
    }

    @Override
    public synchronized void playLocalFile(Uri localFileUri, AODMetadata aodMetadata) {
        // The empty item clears the shown title before the new file's metadata arrives; downstream
        // it becomes the bare "StreamUrl=".
        AODMetadataItem emptyMetadataItem = new AODMetadataItem(0, "");
        aodMetadataSubject.onNext(emptyMetadataItem);

        // PRESCAN makes BASS scan the whole file for an exact length and exact seek points;
        // SAMPLE_FLOAT decodes to floating-point samples.
        int channel = BASS.BASS_StreamCreateFile(localFileUri.getPath(), 0, 0, BASS.BASS_STREAM_PRESCAN | BASS.BASS_SAMPLE_FLOAT);
        playAndTrackChannel(aodMetadata, channel);
    }

    /**
     * Order matters: setupChannelAndPlay registers the syncs, starts playback and sets
     * currentChannel. The poller, length, monitor and resume pipeline are then built around that
     * same channel.
     */
    private void playAndTrackChannel(AODMetadata aodMetadata, int channel) {
        if(!isValidChannel(channel))
            Log.e(BASS_LOGTAG, "BASS Error : Error Code " + BASS.BASS_ErrorGetCode());

        Log.i(BASS_LOGTAG, "BASS Play File, channel value " + channel);

        // false means no HLS segment sync is needed for file playback.
        setupChannelAndPlay(channel, fileEndSyncCallback, false);
        subscribeCurrentFilePositionObs(channel, aodMetadata);
        // The length is published before the monitor starts; it is a BehaviorSubject, so the
        // monitor's first tick already sees this file's length.
        getCurrentFileLength(channel);
        startFileConnectionMonitoring(channel);
        subscribeToChannelStatusObs();
    }

    /**
     * Syncs are registered before BASS_ChannelPlay so that no metadata or end event is missed.
     * META and OGG_CHANGE both go to metaSyncCallback, and the position sync is set at byte 0.
     */
    private synchronized void setupChannelAndPlay(int channel, BASS.SYNCPROC syncCallbackForEnd, boolean processHLSMetadata) {
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_META, 0, metaSyncCallback, 0);
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncCallback, 0);
        if (processHLSMetadata) {
            BASS.BASS_ChannelSetSync(channel, BASSHLS.BASS_SYNC_HLS_SEGMENT, 0, hlsMetaSyncCallback, 0);
        }

        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, syncCallbackForEnd, 0);
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_POS, 0, positionSyncCallback, 0);
        BASS.BASS_ChannelPlay(channel, false);
        // PLAYING is published only if the channel really started; a failed play publishes no
        // status.
        if (BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_PLAYING) {
            streamPlayerStatusSubject.onNext(Player2.StreamPlayerStatus.PLAYING);
        }
        // From here on, pause, resume, seek and stop act on this channel.
        currentChannel = channel;
    }

    /**
     * BASS returns 0 when stream creation fails.
     */
    private boolean isValidChannel(int channel) {
        return channel != 0;
    }

    /**
     * Each tick reads the byte position, converts it to ms and publishes it, then looks up the
     * file's metadata item for that time. At 3000 ms, the item for 3000 ms is sent, and repeats of
     * the same item are dropped downstream by distinctUntilChanged.
     */
    private void subscribeCurrentFilePositionObs(final int channel, final AODMetadata aodMetadata) {
        currentPositionSubscription = secondsTimerObs.subscribe(new LoggingSubscriber<Long>() {
            @Override
            public void onNext(Long seconds) {
                long bytePos = BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE);
                long positionMillis = convertToMillis(channel, bytePos);
                currentPositionMillisPublish.onNext(positionMillis);
                // The metadata follows the playback position.
                AODMetadataItem metadataItem = aodMetadata.getMetadataForPosition(positionMillis);
                aodMetadataSubject.onNext(metadataItem);
            }
        });
    }

    /**
     * Publishes the (bytes, ms) pair; a negative ms value, from a failed length query, is filtered
     * out by getFileTotalLengthObservable.
     */
    private void getCurrentFileLength(int channel) {
        long bytesLength = BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE);
        long convertedToMillis = convertToMillis(channel, bytesLength);
        fileTotalLengthSubject.onNext(new Tuple2<Long, Long>(bytesLength, convertedToMillis));
    }

    private void subscribeAODMetadataObs() {
        aodMetadataObs.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber<AODMetadataItem>() {
            @Override
            public void onNext(AODMetadataItem aodMetadataItem) {
                // Example: "Artist%20-%20Song" decodes to "Artist - Song", and spaces become
                // semicolons, giving "StreamUrl=Artist;-;Song". Because the replace runs after
                // decoding, encoded spaces also become semicolons.
                String metadata = aodMetadataItem.getMetadata().isEmpty() ? EMPTY_METADATA : EMPTY_METADATA + Uri.decode(aodMetadataItem.getMetadata()).replace(" ", ";");
                rawICYMetadataSubject.onNext(metadata);
            }
        });
    }

    /**
     * If a monitor is already running it is kept, still bound to the channel it was started with;
     * a new one starts only after unsubscribeFileConnectionMonitoring has cleared the field.
     */
    private void startFileConnectionMonitoring(final int channel) {
        if (fileStatusSubscription == null) {
            // Combining with the timer re-checks the latest known length every second; the combine
            // function throws the tick value away.
            fileStatusSubscription = Observable.combineLatest(secondsTimerObs, fileTotalLengthSubject, new Func2<Long, Tuple2<Long, Long>, Tuple2<Long, Long>>() {
                @Override
                public Tuple2<Long, Long> call(Long aLong, Tuple2<Long, Long> longLongTuple2) {
                    return longLongTuple2;
                }
            }).subscribe(new LoggingSubscriber<Tuple2<Long, Long>>() {
                @Override
                public void onNext(Tuple2<Long, Long> newFileLengthFromBytes) {
                    long bytesLength = newFileLengthFromBytes.getA();
                    // Length and position are both rounded to whole seconds so that the equality
                    // test below can match. For example, a length of 182.4 s and a position of
                    // 181.6 s both round to 182, which counts as complete.
                    double fileLengthInSeconds = Math.round(BASS.BASS_ChannelBytes2Seconds(channel, bytesLength));

                    long currentPositionBytes = BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE);
                    double currentPositionInSeconds = Math.round(BASS.BASS_ChannelBytes2Seconds(channel, currentPositionBytes));

                    // Skips any tick where BASS reported a negative length or position.
                    if (fileLengthInSeconds > -1 && currentPositionInSeconds > -1) {
                        // A value of 0 means the download connection is closed.
                        long fileDownloadStatus = BASS.BASS_StreamGetFilePosition(channel, BASS.BASS_FILEPOS_CONNECTED);
                        long channelStatus = BASS.BASS_ChannelIsActive(channel);
                        // Status is published every tick; the resume pipeline drops repeats.
                        channelStatusSubject.onNext(new Tuple2<Integer, Long>(channel, channelStatus));

                        if (fileDownloadStatus == 0) {
                            if (channelStatus == BASS.BASS_ACTIVE_STOPPED) {
                                // The channel stopped short of the end with no connection, so the
                                // download broke. The byte position is saved for the resume
                                // pipeline and output is muted.
                                if (currentPositionInSeconds < fileLengthInSeconds) {
                                    Log.i(BASS_LOGTAG, "File connection dropped");
                                    streamDroppedSubject.onNext(new Tuple2<Boolean, Long>(true, currentPositionBytes));
                                    turnVolumeOff();
                                } else if (currentPositionInSeconds == fileLengthInSeconds) {
                                    firesFileCompletedSignal();
                                }
                            }
                        } else {
                            // While connected, the drop flag is cleared and volume restored on
                            // every tick.
                            streamDroppedSubject.onNext(new Tuple2<Boolean, Long>(false, 0L));
                            resetVolume();
                        }
                    }
                }

                // Publishes ENDED, clears the drop flag, then cancels this monitor so that ENDED
                // is sent only once.
                private void firesFileCompletedSignal() {
                    streamPlayerStatusSubject.onNext(Player2.StreamPlayerStatus.ENDED);
                    streamDroppedSubject.onNext(new Tuple2<Boolean, Long>(false, 0L));
                    unsubscribeFileConnectionMonitoring();
                }
            });
        }
    }

    private void subscribeToChannelStatusObs() {
        // combineLatest waits until both sources have emitted, so nothing happens until the
        // monitor publishes a drop state; distinctUntilChanged on the pair keeps a resume from
        // being retried on every tick with the same status. The previous file's subscription is
        // dropped, so each drop is resumed once.
        if (channelStatusSubscription != null) {
            channelStatusSubscription.unsubscribe();
        }
        channelStatusSubscription = Observable.combineLatest(channelStatusSubject.distinctUntilChanged(), streamDroppedSubject, new Func2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>, Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>>() {
            @Override
            public Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>> call(Tuple2<Integer, Long> integerLongTuple2, Tuple2<Boolean, Long> booleanLongTuple2) {
                return new Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>(integerLongTuple2, booleanLongTuple2);
            }
        }).distinctUntilChanged().subscribe(new LoggingSubscriber<Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>>() {
            @Override
            public void onNext(Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>> tuple2Tuple2) {
                int channelStatusChannel = tuple2Tuple2.getA().getA();
                long channelStatus = tuple2Tuple2.getA().getB();
                boolean isStreamDropped = tuple2Tuple2.getB().getA();
                long lastPosition = tuple2Tuple2.getB().getB();
                // Resumes only when the channel is playing again, the file was marked dropped and
                // a positive byte position was saved. DECODETO decodes forward to that position
                // instead of seeking, and SCAN asks BASS to locate it exactly.
                if (channelStatus == BASS.BASS_ACTIVE_PLAYING) {
                    if (isStreamDropped) {
                        if (lastPosition > 0) {
                            boolean isPositionSet = BASS.BASS_ChannelSetPosition(channelStatusChannel, lastPosition, BASS.BASS_POS_DECODETO | BASS.BASS_POS_SCAN);
                            if (!isPositionSet) {
                                Log.e(BASS_LOGTAG, "Unable to set position for channel " + channelStatusChannel + " Error Code " + BASS.BASS_ErrorGetCode());
                            }
                            // Volume is restored after the attempt whether the position was set or
                            // not.
                            resetVolume();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing the field lets startFileConnectionMonitoring create a new monitor for the next
     * file.
     */
    private void unsubscribeFileConnectionMonitoring() {
        if (fileStatusSubscription != null) {
            fileStatusSubscription.unsubscribe();
            fileStatusSubscription = null;
        }
    }

    /**
     * BASS_SetVolume sets the output device's master volume, so this mutes everything BASS plays,
     * not only one channel.
     */
    private void turnVolumeOff() {
        if (BASS.BASS_GetVolume() > 0) {
            BASS.BASS_SetVolume(0);
        }
    }

    /**
     * Restores full output volume (1.0) when a drop muted it or it was lowered below 1 in any
     * other way.
     */
    private void resetVolume() {
        if (BASS.BASS_GetVolume() < 1) {
            BASS.BASS_SetVolume(1);
        }
    }

    @Override
    public synchronized void playNetworkFile(Uri uri) {
        // The redirect is resolved once and used both for the companion metadata and for the
        // stream URL.
        final Uri aodRedirect = aodProcessor.getAODRedirect(uri);
        AODMetadata aodMetadata = aodProcessor.fetchCompanionMetadata(aodRedirect);
        AODMetadataItem emptyMetadataItem = new AODMetadataItem(0, "");
        aodMetadataSubject.onNext(emptyMetadataItem);
        // Network state stays 0 until the position sync reports 1.
        networkFileStateSubject.onNext(0);

        // PRESCAN gives an exact length for the monitor's end test; streamDownloadCallback
        // receives the downloaded data.
        int channel = BASS.BASS_StreamCreateURL(aodRedirect.toString(), 0, BASS.BASS_STREAM_PRESCAN, streamDownloadCallback, null);
        playAndTrackChannel(aodMetadata, channel);
    }

    @Override
    public synchronized void playStream(Uri uri, StreamFormat streamFormat) {
        // The URL is first decorated by the ad SDK, and then an access token is appended for the
        // actual connection.
        Uri oblenoUri = decorateStreamUriWithObleno(uri);

        final Uri authorizedStreamUri = new StreamAuthentication("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET").appendTokenForStreamUri(oblenoUri);

        // Created for every stream format, before the channel, because processHlsExtinfMetadata
        // below needs the scheduler and subject.
        setupResourcesForHlsMetadata();
        int channel;

        if (streamFormat == StreamFormat.HLS) {
            channel = BASSHLS.BASS_HLS_StreamCreateURL(authorizedStreamUri.toString(), 0, streamDownloadCallback, 0);
            if (isValidChannel(channel)) {
                // Reads the EXTINF tag of the segment already loaded at creation; tags for later
                // segments come through hlsMetaSyncCallback.
                processHlsExtinfMetadata(channel, hlsMetadataScheduler);
            }
        } else {
            channel = BASS_AAC.BASS_AAC_StreamCreateURL(authorizedStreamUri.toString(), 0, 0, streamDownloadCallback, null);
            if (isValidChannel(channel)) {
                // Publishes any ICY tag already present at connect time; later title changes
                // arrive through metaSyncCallback.
                Object metadataTags = BASS.BASS_ChannelGetTags(channel, BASS.BASS_TAG_META);
                if (metadataTags instanceof String) {
                    rawICYMetadataSubject.onNext((String) metadataTags);
                }
            }
        }

        if(!isValidChannel(channel))
            Log.e(BASS_LOGTAG, "BASS Error : Error Code " + BASS.BASS_ErrorGetCode());

        // streamEndSyncCallback does nothing, so the end of a stream emits no event; the HLS flag
        // adds the segment sync.
        setupChannelAndPlay(channel, streamEndSyncCallback, (streamFormat == StreamFormat.HLS));

        // Live streams use neither the file monitor nor the position poller, so those left over
        // from an earlier file are cancelled.
        unsubscribeFileConnectionMonitoring();

        unsubscribeCurrentFilePositionObs();

        // Undoes any mute left by a dropped file.
        resetVolume();

        // The ad session uses the decorated URL without the access token.
        AdSdk.startSession(oblenoUri.toString());
    }

    /**
     * Returns the ad SDK's decorated URL when decorateUrl gives a non-null result; otherwise
     * returns the input unchanged.
     */
    private Uri decorateStreamUriWithObleno(Uri uri) {
        String oblenoDecoratedUri = AdSdk.decorateUrl(uri.toString());

        if(oblenoDecoratedUri != null)
            uri = Uri.parse(AdSdk.decorateUrl(uri.toString()));

        return uri;
    }

    private void tearDownResourcesForHlsMetadata() {
        if (hlsMetadataScheduler != null) {
            // shutdownNow drops pending delayed title tasks, so a title scheduled for the old
            // stream is not emitted after stop.
            hlsMetadataScheduler.shutdownNow();
        }
        if (processedHlsMetadataSubscription != null) {
            processedHlsMetadataSubscription.unsubscribe();
        }
    }

    private void unsubscribeCurrentFilePositionObs() {
        if (currentPositionSubscription != null) {
            currentPositionSubscription.unsubscribe();
        }
    }

    private void setupResourcesForHlsMetadata() {
        hlsMetadataScheduler = Executors.newScheduledThreadPool(2);
        hlsMetadataSubject = PublishSubject.create();
        // Forwards HLS-derived strings into the ICY metadata stream, so consumers see a single
        // metadata source whatever the format.
        processedHlsMetadataSubscription = hlsMetadataSubject.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                rawICYMetadataSubject.onNext(s);
            }
        });
    }

    /**
     * Estimates how many seconds pass before the newest segment is heard. It adds the seconds of
     * decoded data waiting in the channel to the seconds of still-undecoded download buffer. The
     * bitrate attribute is in kbps, and multiplying by 125 (1000/8) gives bytes per second.
     * Example: at 128 kbps that is 16000 B/s, so 48000 buffered bytes take 3 s; adding 1.5 s of
     * decoded data gives 4.5 s.
     */
    private Double estimateSegmentDelay(int channel) {
        int bufferedBytes = BASS.BASS_ChannelGetData(channel, null, BASS.BASS_DATA_AVAILABLE);
        long bufferPosition = BASS.BASS_StreamGetFilePosition(channel, BASS.BASS_FILEPOS_BUFFER);
        BASS.FloatValue bitRate = new BASS.FloatValue();
        bitRate.value = 0;
        BASS.BASS_ChannelGetAttribute(channel, BASS.BASS_ATTRIB_BITRATE, bitRate);
        double bytesPerSecond = (bitRate.value * 125);
        return BASS.BASS_ChannelBytes2Seconds(channel, bufferedBytes) + (bufferPosition / bytesPerSecond);
    }

    @Override
    public void pauseFile() {
        // Acts on currentChannel, so it pauses a live stream as well as a file.
        isPaused = true;
        BASS.BASS_ChannelPause(currentChannel);

    }

    @Override
    public void resumeFile() {
        // Only a pause made through pauseFile is resumed. If BASS fails to play, isPaused stays
        // true so that a later call can try again.
        if (isPaused) {
            boolean playSuccessful = BASS.BASS_ChannelPlay(currentChannel, false);
            if(playSuccessful)
                isPaused = false;
            else
                Log.i(BASS_LOGTAG, "Error Resuming.. Error Code " + BASS.BASS_ErrorGetCode());
        }
    }

    @Override
    public void seekToPosition(int selectedSeconds) {
        // Seconds are converted with the channel's own sample format, so the byte offset is
        // correct for any rate or channel count.
        long bytePos = BASS.BASS_ChannelSeconds2Bytes(currentChannel, selectedSeconds);
        BASS.BASS_ChannelSetPosition(currentChannel, bytePos, BASS.BASS_POS_BYTE);
    }

    @Override
    public synchronized void stopStream() {
        // Stops and frees the channel first, then cancels the file monitor, position poller, HLS
        // scheduler and ad session that the play methods started.
        BASS.BASS_ChannelStop(currentChannel);
        BASS.BASS_StreamFree(currentChannel);
        unsubscribeFileConnectionMonitoring();
        unsubscribeCurrentFilePositionObs();
        tearDownResourcesForHlsMetadata();
        AdSdk.stopSession();
        Log.i(BASS_LOGTAG, "BASS Stopped, channel value " + currentChannel);
    }

    @Override
    public Observable<String> getMetadataObservable() {
        // NonNullFilter removes nulls before subscribers see them.
        return rawICYMetadataObs.filter(new NonNullFilter());
    }

    @Override
    public Observable<Long> getCurrentPosObs() {
        return currentPositionMillisPublish.map(new Func1<Long, Long>() {
            @Override
            public Long call(Long position) {
                // Negative positions, which come from a failed BASS conversion, become null and
                // are filtered out below.
                if (position >= 0)
                    return position;
                else
                    return null;
            }
        }).filter(new NonNullFilter());
    }

    @Override
    public Observable<Long> getCurrentBufferPosObs() {
        return PublishSubject.create();
    }

    @Override
    public Observable<Integer> getNetworkFileStateObs() {
        return networkFileStateSubject;
    }

    @Override
    public Observable<Long> getFileTotalLengthObservable() {
        // Emits the millisecond part of the pair. As a BehaviorSubject, it gives each new
        // subscriber the latest length at once, including the initial 0.
        return fileTotalLengthSubject.map(new Func1<Tuple2<Long, Long>, Long>() {
            @Override
            public Long call(Tuple2<Long, Long> lengthTuple2) {
                if(lengthTuple2.getB() > -1)
                    return lengthTuple2.getB();

                return null;
            }
        }).filter(new NonNullFilter());
    }

    @Override
    public Observable<ManualStop> getManualStopObservable() {
        return BehaviorSubject.create();
    }

    @Override
    public Observable<Integer> getFileEndObservable() {
        return fileEndSubject;
    }

    public Result<String> extractOblenoInfoFromHLSMetadata(String rawHlsMetadata) {
        // The whole string must end in comment="adwData='...'". Example: for
        // `10,title="x",comment="adwData='a b '"`, the group is "a b ", so the result is
        // "adwData=a b". An empty capture returns Failure.
        Pattern oblenoMetadataPattern = Pattern.compile("^.+comment=\"adwData=\'(.*)\'\"$");
        Matcher oblenoMetadataMatcher = oblenoMetadataPattern.matcher(rawHlsMetadata);
        if (!oblenoMetadataMatcher.matches()) {
            return new Failure<>();
        }
        String adwData = oblenoMetadataMatcher.group(1);
        if (!adwData.isEmpty()) {
            return new Success<>("adwData=" + adwData.trim());
        }
        return new Failure<>();
    }

    private long convertToMillis(int channel, long bytesLength) {
        // BASS_ChannelBytes2Seconds uses the channel's sample format and rate, so the same byte
        // count maps to different durations on different channels.
        double millis = BASS.BASS_ChannelBytes2Seconds(channel, bytesLength) * 1000;
        // Truncates toward zero, so 1234.9 ms becomes 1234; a -1 seconds result from BASS becomes
        // -1000, which the position and length observables filter out as negative.
        return (long) millis;
    }

    private boolean initLibrary(Context context){

        // -1 selects the default output device, at 44100 Hz.
        if(!BASS.BASS_Init(-1, 44100, 0)){
            switch(BASS.BASS_ErrorGetCode()){
                case BASS.BASS_ERROR_DEVICE:
                    Log.e(BASS_LOGTAG, "Audio > Invalid Device");
                    return false;
                case BASS.BASS_ERROR_DRIVER:
                    Log.e(BASS_LOGTAG, "Audio > Missing Device Driver");
                    return false;
                case BASS.BASS_ERROR_ALREADY:
                    Log.e(BASS_LOGTAG, "Audio > Already Initialized");
                    // An already-initialised library counts as success, so a second player
                    // instance shares the existing BASS setup.
                    return true;
                case BASS.BASS_ERROR_MEM:
                    Log.e(BASS_LOGTAG, "Audio > Insufficient Memory");
                    return false;
                case  BASS.BASS_ERROR_FORMAT:
                    Log.e(BASS_LOGTAG, "Audio > Not Supported Format");
                    return false;
                case  BASS.BASS_ERROR_DX:
                    Log.e(BASS_LOGTAG, "Audio > Missing DX or ALSA");
                    return false;
                case BASS.BASS_ERROR_NO3D:
                    Log.e(BASS_LOGTAG, "Audio > Missing 3D Support");
                    return false;
                default:
                    Log.e(BASS_LOGTAG, "Audio > Unknown Error");
                    return false;
            }
        }

        // Plugins are loaded from the app's native library directory so that BASS can open AAC and
        // HLS sources.
        BASS.BASS_PluginLoad(context.getApplicationInfo().nativeLibraryDir + "/libbass_aac.so", 0);
        BASS.BASS_PluginLoad(context.getApplicationInfo().nativeLibraryDir + "/libbasshls.so", 0);
        // Network requests send the system HTTP user agent.
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, System.getProperty("http.agent"));
        // Timings are in ms: a 50 ms update period, a 500 ms device buffer, a 10000 ms network
        // buffer and a 4000 ms playback buffer.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 50);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_BUFFER, 500);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, 10000);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 4000);
        BASS.BASS_SetConfig(67, 0);
        return true;
    }

    /**
     * Empty body: the end of a live stream publishes nothing.
     */
    private class StreamEndSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
        }
    }

    /**
     * Registered as the end sync for files; each end emits 1 on fileEndSubject.
     */
    private class FileEndSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            fileEndSubject.onNext(1);
        }
    }

    /**
     * Publishes the META tag of currentChannel only when BASS returns it as a String; any other
     * tag value is ignored.
     */
    private class MetaSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Object metadataTags = BASS.BASS_ChannelGetTags(currentChannel, BASS.BASS_TAG_META);
            if (metadataTags instanceof String) {
                Log.i(BASS_LOGTAG, "Icy " + metadataTags);
                rawICYMetadataSubject.onNext((String) metadataTags);
            }
        }
    }

    /**
     * Runs at each HLS segment change and schedules that segment's EXTINF title using the
     * scheduler held in the field at that moment.
     */
    private class HLSMetaSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            processHlsExtinfMetadata(currentChannel, hlsMetadataScheduler);
        }
    }

    /**
     * Schedules parsing of the EXTINF tag after the estimated delay. longValue truncates, so 4.7 s
     * becomes a 4 s wait. An adwData match is emitted as "adwData=..."; anything else is emitted
     * through formatHLSMetadata.
     */
    private void processHlsExtinfMetadata(int channel, final ScheduledExecutorService scheduler) {
        Object metadataTags = BASS.BASS_ChannelGetTags(channel, BASSHLS.BASS_TAG_HLS_EXTINF);

        if (metadataTags instanceof String) {
            final String rawMetadataString = (String) metadataTags;

            Log.i(BASS_LOGTAG, "Hls " + rawMetadataString);
            Double estimatedDelay = estimateSegmentDelay(channel);
            scheduler.schedule(new Callable<Void>() {
                @Override
                public Void call() {
                    Result<String> oblenoResult = extractOblenoInfoFromHLSMetadata(rawMetadataString);
                    if(oblenoResult.isSuccessful()) {
                        String  oblenoData = oblenoResult.get();
                        hlsMetadataSubject.onNext(oblenoData);
                    }
                    else {
                        hlsMetadataSubject.onNext(formatHLSMetadata(rawMetadataString));
                    }

                    return null;
                }
            }, estimatedDelay.longValue(), TimeUnit.SECONDS);

        }
    }

    public String formatHLSMetadata(String rawMetadataString) {
        String metadataWithoutQuotes = rawMetadataString.replace("\"", "");
        StringBuilder stringBuilder = new StringBuilder();

        // Only tags that contain both url= and current_song are sliced; every other tag yields the
        // bare EMPTY_METADATA.
        if (metadataWithoutQuotes.contains("url=") && metadataWithoutQuotes.contains("current_song")) {
            int startIndex = metadataWithoutQuotes.indexOf("url=");
            int endIndex = metadataWithoutQuotes.lastIndexOf("%7D");
            
            // With no %7D, lastIndexOf returns -1, which is less than startIndex, so the bare
            // prefix is returned.
            if (startIndex < 0 ||endIndex > metadataWithoutQuotes.length() ||startIndex > endIndex) {
                return EMPTY_METADATA;
            }
            try {
                // The + 3 keeps the closing "%7D" itself. Example: `url=%7Bcurrent_song:1%7D` is
                // kept whole and becomes "StreamUrl=%7Bcurrent_song:1%7D".
                String urlData = metadataWithoutQuotes.substring(startIndex, endIndex + 3);
                stringBuilder.append("StreamUrl=");
                stringBuilder.append(extractSongMetadata(urlData));
            } catch (Exception ex) {
                return EMPTY_METADATA;
            }
        }

        if (stringBuilder.length() > 0) {
            return stringBuilder.toString();
        } else return EMPTY_METADATA;
    }

    /**
     * Splits on every "=" and keeps only the second piece, and only if it starts with "%7B".
     * Example: "url=%7Ba=b%7D" splits into "url", "%7Ba" and "b%7D", giving "%7Ba"; a string
     * without "=" gives "".
     */
    public String extractSongMetadata(String data) {
        String delimiter = "=";
        String delimitedMetadatasTrack[] = data.split(delimiter);
        if (delimitedMetadatasTrack.length > 1) {
            return delimitedMetadatasTrack[1].startsWith("%7B") ? delimitedMetadatasTrack[1] : "";
        }
        else return "";
    }

    /**
     * Example: "a b" gives "StreamUrl=;metadata=a;b".
     */
    public String formatHlsOblenoString(String adwData) {
        return  EMPTY_METADATA + ";metadata=" + adwData.replace(" ", ";");
    }

    /**
     * Passed to every URL stream creation; its empty body means downloaded data is received and
     * not used.
     */
    private class StreamDownloadCallback implements BASS.DOWNLOADPROC {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
        }
    }

    /**
     * Set at byte position 0, so it reports network file state 1 when playback reaches the start.
     */
    private class PositionSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            networkFileStateSubject.onNext(1);
        }
    }
}
