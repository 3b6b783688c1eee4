/*
 * Each overridden YouTube player callback pushes one VideoPlayerState value into a single
 * PublishSubject, which getVideoPlayerStateObs hands out; nothing is stored or replayed.
 */
package sg.vallavio.laylio2.listeners;

import com.google.android.youtube.player.YouTubePlayer;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Turns the YouTube player's state callbacks into a stream of states.
 */
public class VideoPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

    /**
     * There is one value per overridden callback, and no value carries data from the player.
     */
    public enum VideoPlayerState {
        Loading,
        Loaded,
        VideoStarted,
        VideoEnded
    }

    private final PublishSubject<VideoPlayerState> videoPlayerStateSubject = PublishSubject.create();

    /**
     * Hot stream: subscribers see only the states after they subscribe.
     */
    public Observable<VideoPlayerState> getVideoPlayerStateObs() {
        // Every call returns the same subject, so all subscribers share one stream of states.
        return videoPlayerStateSubject;
    }

    @Override
    public void onLoading() {
        videoPlayerStateSubject.onNext(VideoPlayerState.Loading);
    }

    @Override
    public void onLoaded(String videoId) {
        // The video id is dropped, so subscribers learn that a video loaded but not which one.
        videoPlayerStateSubject.onNext(VideoPlayerState.Loaded);
    }

    @Override
    public void onVideoStarted() {
        videoPlayerStateSubject.onNext(VideoPlayerState.VideoStarted);
    }

    @Override
    public void onVideoEnded() {
        videoPlayerStateSubject.onNext(VideoPlayerState.VideoEnded);
    }
}
