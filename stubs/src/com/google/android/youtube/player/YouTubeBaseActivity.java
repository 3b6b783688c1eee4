/*
 * Plain stand-in for the YouTube Android Player API's base activity, which is not served here;
 * written from its caller VideoDetailActivity. Not Google's code.
 */
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that a {@link YouTubePlayerView} must live in: its players pause with it and are
 * released when it is destroyed.
 */
public class YouTubeBaseActivity extends Activity {
    private final List<YouTubePlayerView> playerViews = new ArrayList<>();

    void addPlayerView(YouTubePlayerView view) {
        playerViews.add(view);
    }

    @Override
    protected void onPause() {
        for (YouTubePlayerView view : playerViews) {
            view.pausePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView view : playerViews) {
            view.releasePlayer();
        }
        playerViews.clear();
        super.onDestroy();
    }
}
