package sg.vallavio.laylio2.listeners;

import com.google.android.youtube.player.YouTubePlayer;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Turns the YouTube player's playback callbacks into a stream of events.
 */
public class VideoPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

    /**
     * One value per callback of the same name.
     */
    public enum VideoPlaybackEvent {
        Playing,
        Paused,
        Stopped
    }

    /**
     * Events go out on the thread that calls the listener, with no replay. Nothing ever completes
     * or errors the stream.
     */
    private final PublishSubject<VideoPlaybackEvent> videoPlaybackEventSubject = PublishSubject.create();

    /**
     * Hot stream: subscribers see only the events after they subscribe.
     */
    public Observable<VideoPlaybackEvent> getVideoPlaybackEventObs() {
        return videoPlaybackEventSubject;
    }

    @Override
    public void onPlaying() {
        videoPlaybackEventSubject.onNext(VideoPlaybackEvent.Playing);
    }

    @Override
    public void onPaused() {
        videoPlaybackEventSubject.onNext(VideoPlaybackEvent.Paused);
    }

    @Override
    public void onStopped() {
        videoPlaybackEventSubject.onNext(VideoPlaybackEvent.Stopped);
    }
}
