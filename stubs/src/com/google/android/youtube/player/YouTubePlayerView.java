/*
 * Plain stand-in for the YouTube Android Player API's player view, which is not served here;
 * written from its caller VideoDetailActivity and its layout. Not Google's code: it plays no
 * video and reaches no server.
 *
 * How the stand-in behaves: initialize() answers on the main thread, later. It fails with
 * SERVICE_MISSING when the YouTube app (package com.google.android.youtube) is not installed,
 * and with INVALID_DEVELOPER_KEY for an empty key; otherwise it hands out this view's player
 * (the same one again on a later call, then with wasRestored true). A loaded video lasts
 * VIDEO_LENGTH_MILLIS of simulated time and starts playing at once; the view shows the video id
 * and the position, and a tap on it pauses or plays on.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    /** The length of every video here, as the stand-in has no video to measure. */
    public static final int VIDEO_LENGTH_MILLIS = 60000;

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView label;
    private StandInPlayer player;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showPlayer();
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!(context instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("YouTubePlayerView needs a YouTubeBaseActivity as its context");
        }
        ((YouTubeBaseActivity) context).addPlayerView(this);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only installation is checked; the real view also fails when the YouTube app is
                // disabled or too old.
                if (!youtubeIsInstalled()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.SERVICE_MISSING);
                } else if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
                } else {
                    // wasRestored only means this view handed out a player before; the real view
                    // sets it when restoring a player from saved state, which this stub never
                    // keeps.
                    boolean wasRestored = player != null;
                    if (!wasRestored) {
                        player = new StandInPlayer(handler, new Runnable() {
                            @Override
                            public void run() {
                                showPlayer();
                            }
                        });
                    }
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, wasRestored);
                }
            }
        });
    }

    void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    void releasePlayer() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private boolean youtubeIsInstalled() {
        try {
            getContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shows the video and its position, once a second while it plays. */
    private void showPlayer() {
        handler.removeCallbacks(tick);
        if (player == null || player.getVideoId() == null) {
            label.setText("");
            return;
        }
        int position = player.getCurrentTimeMillis() / 1000;
        int length = player.getDurationMillis() / 1000;
        label.setText(String.format(Locale.US, "YouTube %s\n%s %d:%02d / %d:%02d", player.getVideoId(),
                player.isPlaying() ? "Playing" : "Paused", position / 60, position % 60, length / 60, length % 60));
        if (player.isPlaying()) {
            handler.postDelayed(tick, 1000);
        }
    }
}
