/*
 * Drives an IMA SDK video ad through an Android VideoView by implementing VideoAdPlayer. The SDK
 * calls loadAd, playAd, pauseAd, resumeAd and stopAd. Play, pause and resume each notify every
 * registered callback after acting on the view. Completion and error events from the view go to
 * the same callback list as onEnded and onError. A separate ContentProgressProvider reports the
 * same view's position as content progress.
 */
package sg.vallavio.laylio.common.splashvideo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class SplashVideoAdsPlayer implements VideoAdPlayer {

    private List<VideoAdPlayerCallback> videoAdPlayerCallbackList = new ArrayList<>();
    private VideoView videoView;
    /**
     * Playback position in milliseconds, captured by pauseAd and used by resumeAd.
     */
    private int currentPositionBeforePause;
    private ContentProgressProvider contentProgressProvider;

    public SplashVideoAdsPlayer(VideoView videoView) {
        this.videoView = videoView;
        this.contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Until the view reports a positive duration, the SDK gets VIDEO_TIME_NOT_READY
                // instead of a zero or negative duration.
                if (videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
            }
        };
        setupVideoViewListener();
    }

    private void setupVideoViewListener() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                for (VideoAdPlayerCallback videoAdPlayerCallback: videoAdPlayerCallbackList) {
                    videoAdPlayerCallback.onEnded();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayerCallback videoAdPlayerCallback: videoAdPlayerCallbackList) {
                    videoAdPlayerCallback.onError();
                }
                // Returning false means this listener does not report the error as handled.
                return false;
            }
        });
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoAdPlayerCallbackList.add(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Unlike the content provider, this makes no not-ready check, so before preparation the
        // view's raw duration is passed through.
        return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
    }

    @Override
    public int getVolume() {
        // Always reports a volume of 0, whatever the view is playing at.
        return 0;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    @Override
    public void loadAd(String url) {
         // Only sets the source; playback waits for playAd.
         videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void pauseAd() {
        // The position is read before pausing so that resumeAd can seek back to it.
        currentPositionBeforePause = videoView.getCurrentPosition();
        videoView.pause();

        for (VideoAdPlayerCallback videoAdPlayerCallback: videoAdPlayerCallbackList) {
            videoAdPlayerCallback.onPause();
        }
    }

    @Override
    public void playAd() {
        videoView.start();

        for (VideoAdPlayerCallback videoAdPlayerCallback: videoAdPlayerCallbackList) {
            videoAdPlayerCallback.onPlay();
        }
    }

    public void removeAllCallbacks() {
        // iterate over a copy, since removeCallback modifies the list
        for (VideoAdPlayerCallback videoAdPlayerCallback: new ArrayList<>(videoAdPlayerCallbackList)) {
            removeCallback(videoAdPlayerCallback);
        }
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoAdPlayerCallbackList.remove(videoAdPlayerCallback);
    }

    @Override
    public void resumeAd() {
        // Seeks to the position saved by pauseAd and plays on from there. If resume comes without
        // a prior pause, this seeks to 0 or to the last saved position.
        videoView.seekTo(currentPositionBeforePause);
        videoView.start();

        for (VideoAdPlayerCallback videoAdPlayerCallback: videoAdPlayerCallbackList) {
            videoAdPlayerCallback.onResume();
        }
    }

    @Override
    public void stopAd() {
        // Stops the view without notifying any callback.
        videoView.stopPlayback();
    }
}
