/*
 * Part of the plain stand-in for the YouTube Android Player API (not served here): the player
 * that YouTubePlayerView hands out. Not Google's code; it plays no video.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Keeps a simulated position that moves on with the clock (SystemClock.uptimeMillis) while
 * playing. Listener calls come on the main thread: loading, loaded, started and playing after
 * loadVideo; paused on pause; ended and stopped at the end of the video.
 */
class StandInPlayer implements YouTubePlayer {
    private final Handler handler;
    private final Runnable onChange;

    private PlaybackEventListener playbackEventListener;
    private PlayerStateChangeListener playerStateChangeListener;
    private String videoId;
    private int durationMillis;
    private int positionMillis;
    /** Uptime at which playback last (re)started, or -1 while not playing. */
    private long playingSince = -1;
    private boolean released;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            positionMillis = durationMillis;
            playingSince = -1;
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onVideoEnded();
            }
            if (playbackEventListener != null) {
                playbackEventListener.onStopped();
            }
            onChange.run();
        }
    };

    StandInPlayer(Handler handler, Runnable onChange) {
        this.handler = handler;
        this.onChange = onChange;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        playerStateChangeListener = listener;
    }

    @Override
    public void loadVideo(final String id) {
        if (released) {
            return;
        }
        handler.removeCallbacks(end);
        videoId = id;
        durationMillis = 0;
        positionMillis = 0;
        playingSince = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || !id.equals(videoId)) {
                    return;
                }
                if (playerStateChangeListener != null) {
                    playerStateChangeListener.onLoading();
                }
                // Every video here gets the fixed length VIDEO_LENGTH_MILLIS. The real player
                // instead reports the loaded video's own duration.
                durationMillis = YouTubePlayerView.VIDEO_LENGTH_MILLIS;
                if (playerStateChangeListener != null) {
                    playerStateChangeListener.onLoaded(id);
                    playerStateChangeListener.onVideoStarted();
                }
                start();
            }
        });
    }

    @Override
    public void play() {
        if (released || durationMillis == 0 || isPlaying()) {
            return;
        }
        if (positionMillis >= durationMillis) {
            positionMillis = 0;
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onVideoStarted();
            }
        }
        start();
    }

    void pause() {
        if (!isPlaying()) {
            return;
        }
        positionMillis = getCurrentTimeMillis();
        playingSince = -1;
        handler.removeCallbacks(end);
        if (playbackEventListener != null) {
            playbackEventListener.onPaused();
        }
        onChange.run();
    }

    void release() {
        released = true;
        playingSince = -1;
        handler.removeCallbacks(end);
    }

    boolean isPlaying() {
        return playingSince >= 0;
    }

    String getVideoId() {
        return videoId;
    }

    @Override
    public int getDurationMillis() {
        return durationMillis;
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!isPlaying()) {
            return positionMillis;
        }
        // The position is derived from the uptime clock since playback started, capped at the
        // length, because no media is played. The real player reports the video's actual playback
        // position.
        return (int) Math.min(durationMillis, positionMillis + SystemClock.uptimeMillis() - playingSince);
    }

    private void start() {
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, durationMillis - positionMillis);
        if (playbackEventListener != null) {
            playbackEventListener.onPlaying();
        }
        onChange.run();
    }
}
