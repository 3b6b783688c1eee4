/*
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is
 * not served here. It holds only the members that this project calls (VideoDetailActivity and the
 * listeners in sg.vallavio.laylio2.listeners) and is written from those callers: it is not
 * Google's code, plays no video and reaches no server. See YouTubePlayerView for how it behaves.
 */
package com.google.android.youtube.player;

/**
 * A player handed out by a {@link Provider}. The stand-in's player plays no picture: it keeps a
 * simulated position that moves on with the clock while playing, so that the events and times its
 * listeners see follow a real playback.
 */
public interface YouTubePlayer {

    /** What a player is asked for: here the {@link YouTubePlayerView}. */
    interface Provider {
        /**
         * Asks for a player. The result comes later on the main thread, never inside this call: a
         * player on success, with wasRestored true when this provider already had one (as after
         * the activity was paused), else the reason of the failure.
         */
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Playback going on or not. */
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        /** The video has played to its end. */
        void onStopped();
    }

    /** The video's way from loading to its end. */
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onVideoStarted();

        void onVideoEnded();
    }

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Loads the video and plays it from its start once it is loaded. */
    void loadVideo(String videoId);

    /** Plays on from the current position (from the start again once the video has ended). */
    void play();

    /** The video's length, 0 until it is loaded. */
    int getDurationMillis();

    int getCurrentTimeMillis();
}
