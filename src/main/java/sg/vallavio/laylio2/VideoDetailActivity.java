/*
 * Shows one video's title and description and plays it in an embedded YouTube player, or hands any
 * link that is not YouTube to ExoVideoPlayerActivity and closes. onCreate reads the intent extras,
 * views and tracker. onResume starts the player and subscribes Rx streams from the playback and
 * state listeners, plus a subject carrying the initialized player, to tracker calls. onPause
 * unsubscribes them all and stops periodic tracking. Because combineLatest waits for every source,
 * the checks that read the player's position and duration cannot run until the subject has emitted
 * a player.
 */
package sg.vallavio.laylio2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.laylio2.listeners.VideoPlaybackEventListener;
import sg.vallavio.laylio2.listeners.VideoPlaybackEventListener.VideoPlaybackEvent;
import sg.vallavio.laylio2.listeners.VideoPlayerStateChangeListener;
import sg.vallavio.laylio2.listeners.VideoPlayerStateChangeListener.VideoPlayerState;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.HashGenerator;
import sg.vallavio.utils.YoutubeIdExtractor;

public class VideoDetailActivity extends YouTubeBaseActivity

{
    /**
     * Emits the player from onInitializationSuccess and is shared by both combineLatest chains in
     * onResume; a PublishSubject passes only later emissions to a subscriber, so a chain sees the
     * player only if it subscribed before onNext was called.
     */
    private PublishSubject<YouTubePlayer> youTubePlayerSubject;

    private Uri videoUri;
    /**
     * Starts as an empty string so onResume has a string to test when the intent carried no
     * extras.
     */
    private String videoUrl = "";
    private String videoTitle;
    private String videoDesc;
    private String videoAlbumTitle;
    private String videoId;
    private String grandparentId;
    /**
     * Without extras this stays false; with extras it defaults to true; it matters only when the
     * player is restored rather than freshly loaded.
     */
    private boolean autoPlay;

    private YouTubePlayerView youTubePlayerView;
    private TextView videoTitleLbl, videoDescLbl;
    /**
     * Filled in onResume and emptied in onPause, so each resume starts from an empty list and no
     * stream outlives the visible activity.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private AbstractTracker tracker;
    private Toolbar toolbar;

    /**
     * setActionBar needs API 21; the navigation icon closes the activity instead of going up to a
     * parent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpToolbar(){
        toolbar = findViewById(R.id.my_toolbar);
        setActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * YouTube counts as installed only if the package manager returns a launch intent for its
     * package name.
     */
    private boolean youtubeIsInstalled(){
        return getPackageManager().getLaunchIntentForPackage("com.google.android.youtube")!= null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if youtube is installed; only a YouTube link needs it, any other video plays in
        // ExoVideoPlayerActivity
        String linkToPlay = getIntent() != null ? getIntent().getStringExtra("selected_video_url") : null;
        // The install check applies only to links the extractor accepts as YouTube; other links
        // pass straight through.
        if (new YoutubeIdExtractor().extractYoutubeId(linkToPlay).isSuccessful() && !youtubeIsInstalled()){
            Toast.makeText(this,getResources().getString(R.string.youtube_app_not_found_msg),Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.video_detail_activity_layout);

        setUpToolbar();

        // Fields are set only when extras exist; otherwise videoUrl stays "", autoPlay false and
        // the rest null.
        if (getIntent() != null && getIntent().getExtras()!=null){
            grandparentId = getIntent().getStringExtra("selected_item_grandparent_id");
            // Assigns videoUrl and parses it in one expression, so both always hold the same link.
            videoUri = Uri.parse(videoUrl = getIntent().getStringExtra("selected_video_url"));
            videoTitle = getIntent().getStringExtra("selected_video_title");
            videoDesc = getIntent().getStringExtra("selected_video_description");
            videoAlbumTitle = getIntent().getStringExtra("selected_videoalbum_title");
            videoId = getIntent().getStringExtra("selected_item");
            autoPlay = getIntent().getBooleanExtra("auto_play_youtube_video",true);
        }

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        videoTitleLbl = findViewById(R.id.video_title_lbl);
        videoDescLbl = findViewById(R.id.video_description_lbl);

        tracker = new TrackerFactory().getTracker(getApplicationContext());

        // One subject per activity instance; every resume's subscriptions attach to this same
        // subject.
        youTubePlayerSubject = PublishSubject.create();
        getActionBar().setTitle("");
    }

    @Override
    protected void onPause(){
        super.onPause();
        for (Subscription s:subscriptions){
            if (!s.isUnsubscribed())
                s.unsubscribe();
        }
        subscriptions.clear();
        tracker.stopTrackVideoAtFixedPeriod();
    }

    @Override
    protected void onResume(){
        super.onResume();
        videoTitleLbl.setText(videoTitle);
        videoDescLbl.setText(videoDesc);

        final VideoPlaybackEventListener playbackEventListener = new VideoPlaybackEventListener();
        final VideoPlayerStateChangeListener playerStateChangeListener = new VideoPlayerStateChangeListener();

        // start video playback
        YoutubeIdExtractor youtubeIdExtractor = new YoutubeIdExtractor();
        // A successful extraction selects the embedded player; any other link goes to the fallback
        // branch below.
        if (youtubeIdExtractor.extractYoutubeId(videoUrl).isSuccessful()) {
            final String youtubeId = youtubeIdExtractor.extractYoutubeId(videoUrl).get();
            youTubePlayerView.initialize(getResources().getString(R.string.youtube_developer_key),
                    new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                            youTubePlayer.setPlaybackEventListener(playbackEventListener);
                            youTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
                            // A fresh player loads the video by id; a restored player keeps its
                            // video and resumes only if autoPlay is set.
                            if (!wasRestored) {
                                youTubePlayer.loadVideo(youtubeId);
                            } else {
                                if (VideoDetailActivity.this.autoPlay)
                                    youTubePlayer.play();
                            }
                            // Pushing the player lets the progress and completion chains start
                            // emitting.
                            youTubePlayerSubject.onNext(youTubePlayer);
                            // Integer division truncates to whole seconds, e.g. 95500 ms gives 95.
                            int duration = youTubePlayer.getDurationMillis() / 1000;

                            tracker.trackVideoView(grandparentId, VideoDetailActivity.this.videoAlbumTitle, videoTitle, youtubeId, "", VideoDetailActivity.this.videoUrl, duration);
                        }
                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                            FirebaseCrashlytics.getInstance().log("error in youtube init " + youTubeInitializationResult);
                        }
                    });
        }else{
            // Without a YouTube id the view is tracked under an MD5 hash of the title, with a
            // duration of 0.
            String videoId = HashGenerator.generateMD5Hash(videoTitle);
            tracker.trackVideoView(grandparentId, videoAlbumTitle, videoTitle, videoId, "", videoUrl, 0);
            // play insead using the exoplayer activity
            Intent videoIntent = new Intent(this, ExoVideoPlayerActivity.class);
            // ExoVideoPlayerActivity receives the URL under "selected_item", the key this activity
            // uses for the item id.
            videoIntent.putExtra("selected_item", videoUrl);
            videoIntent.putExtra("selected_video_title", videoTitle);
            videoIntent.putExtra("selected_video_description", videoDesc);
            startActivity(videoIntent);
            finish();
        }

        Observable<VideoPlaybackEvent> videoPlaybackEventObs = playbackEventListener.getVideoPlaybackEventObs();
        // Playing starts both play tracking and periodic tracking; every other event stops both.
        subscriptions.add(videoPlaybackEventObs.subscribe(new CrashlyticsLoggingSubscriber<VideoPlaybackEvent>() {
            @Override
            public void onNext(VideoPlaybackEvent videoPlaybackEvent) {
                if (videoPlaybackEvent == VideoPlaybackEvent.Playing) {
                    tracker.trackVideoPlaybackPlay(videoTitle);
                    tracker.trackVideoAtFixedPeriod(videoTitle);
                } else {
                    tracker.trackVideoPlaybackStop(videoTitle);
                    tracker.stopTrackVideoAtFixedPeriod();
                }
            }
        }));

        // PairUp joins the latest event and latest player into a Tuple2; nothing is emitted until
        // both sources have emitted once.
        Observable<Tuple2<VideoPlaybackEvent, YouTubePlayer>> playbackAndPlayer = Observable.combineLatest(videoPlaybackEventObs, youTubePlayerSubject, new PairUp<VideoPlaybackEvent, YouTubePlayer>());
        // A once-per-second tick makes the latest event and player be re-checked every second,
        // even when no new playback event arrives. It ticks on the main thread, where the player
        // may be called.
        Observable<Long> latestElapsed = Observable
                .interval(1,TimeUnit.SECONDS, AndroidSchedulers.mainThread());

        // The tick value is discarded; the result is the latest event and player pair, emitted on
        // each tick and on each pair change.
        subscriptions.add(Observable.combineLatest(latestElapsed
                ,playbackAndPlayer
                ,new Func2<Long, Tuple2<VideoPlaybackEvent, YouTubePlayer>, Tuple2<VideoPlaybackEvent, YouTubePlayer>>() {
                    @Override
                    public Tuple2<VideoPlaybackEvent, YouTubePlayer> call(Long aLong, Tuple2<VideoPlaybackEvent, YouTubePlayer> eventAndPlayer) {
                        return eventAndPlayer;
                    }
                })
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<VideoPlaybackEvent, YouTubePlayer>>() {
                    @Override
                    public void onNext(Tuple2<VideoPlaybackEvent, YouTubePlayer> eventAndPlayer) {
                        YouTubePlayer youTubePlayer = eventAndPlayer.getB();
                        VideoPlaybackEvent event = eventAndPlayer.getA();
                        // Positions are truncated to whole seconds before comparing against
                        // milestones.
                        double elapsed = youTubePlayer.getCurrentTimeMillis() / 1000d;
                        int elapsedSeconds = (int)elapsed;
                        double duration = youTubePlayer.getDurationMillis() / 1000d;
                        int durationSeconds = (int) duration;

                        // Milestones are truncated fractions of the duration, e.g. 200 s gives 50,
                        // 100, 150 and 180.
                        int quarter = (int) (durationSeconds * .25);
                        int half = (int) (durationSeconds * .50);
                        int threeQuarters = (int) (durationSeconds * .75);
                        int ninety = (int) (durationSeconds * .90);

                        // Milestones count only while the latest event is Playing; an exact match
                        // on the whole second is required.
                        if (event == VideoPlaybackEvent.Playing){
                            // The else-if chain reports one milestone per tick; for a 3 s video
                            // the marks are 0, 1, 2 and 2, so at 2 s only 75 is reported.
                            if (elapsedSeconds == quarter){
                                tracker.trackXPercentOfVideoPlayed(videoAlbumTitle,videoTitle,videoUrl,videoId,durationSeconds,"",elapsedSeconds,25);
                            }else if (elapsedSeconds == half){
                                tracker.trackXPercentOfVideoPlayed(videoAlbumTitle,videoTitle,videoUrl,videoId,durationSeconds,"",elapsedSeconds,50);
                            }else if (elapsedSeconds == threeQuarters) {
                                tracker.trackXPercentOfVideoPlayed(videoAlbumTitle, videoTitle, videoUrl, videoId, durationSeconds, "", elapsedSeconds, 75);
                            }else if (elapsedSeconds == ninety) {
                                tracker.trackXPercentOfVideoPlayed(videoAlbumTitle, videoTitle, videoUrl, videoId, durationSeconds, "", elapsedSeconds, 90);
                            }
                        }
                    }
                })
        );

        // A separate subscription to the state stream records start and completion without needing
        // the player.
        subscriptions.add(playerStateChangeListener.getVideoPlayerStateObs().subscribe(new CrashlyticsLoggingSubscriber<VideoPlayerState>() {
            @Override
            public void onNext(VideoPlayerState videoPlayerState) {
                // VideoStarted is reported as a start and VideoEnded as a completion; the loading
                // states are not reported.
                if (videoPlayerState == VideoPlayerState.VideoStarted) {
                    tracker.trackVideoPlaybackStart(videoTitle);
                } else if (videoPlayerState == VideoPlayerState.VideoEnded) {
                    tracker.trackVideoPlaybackComplete(videoTitle);
                }
            }
        }));

        // The state is paired with the player only to read the duration; at VideoEnded, 100
        // percent is reported with elapsed set to the full duration.
        subscriptions.add(Observable.combineLatest(playerStateChangeListener.getVideoPlayerStateObs(), youTubePlayerSubject,new PairUp<VideoPlayerState,YouTubePlayer>())
                .subscribe(
                        new CrashlyticsLoggingSubscriber<Tuple2<VideoPlayerState, YouTubePlayer>>() {
                            @Override
                            public void onNext(Tuple2<VideoPlayerState, YouTubePlayer> tuple) {
                                VideoPlayerState videoPlayerState= tuple.getA();
                                YouTubePlayer videoPlayer = tuple.getB();
                                double duration = videoPlayer.getDurationMillis() / 1000d;
                                int durationSeconds = (int) duration;
                                if (videoPlayerState == VideoPlayerState.VideoEnded) {
                                    tracker.trackXPercentOfVideoPlayed(videoAlbumTitle,videoTitle,videoUrl,videoId,durationSeconds,"",durationSeconds,100);
                                }
                            }
                        }
                )
        );


    }
}
