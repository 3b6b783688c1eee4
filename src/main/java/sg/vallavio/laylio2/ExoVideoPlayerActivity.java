/*
 * Plays one video from the URL in its intent and keeps the playback position across pause, resume
 * and recreation. onCreate reads the extras, restores the saved position and wires the controller
 * and the prepared, completion and error listeners before setting the URI. onResume seeks and
 * starts, onPause records the position and pauses, and onSaveInstanceState stores it. The tracker
 * records a start when the video is prepared and a completion when it ends.
 */
package sg.vallavio.laylio2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Plays a video that is not on YouTube (a file or stream URL, extra "selected_item") in the
 * platform's VideoView, with its title and description below. Playback starts at once, pauses with
 * the screen and goes on from there when the screen comes back.
 */
public class ExoVideoPlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private String videoTitle;
    /**
     * Playback position in milliseconds, as VideoView reports it; 0 means from the start.
     */
    private int position;
    private AbstractTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_video_player_activity_layout);
        // The action bar shows no title; the label in the layout carries it.
        setTitle("");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String videoUrl = getIntent().getStringExtra("selected_item");
        videoTitle = getIntent().getStringExtra("selected_video_title");
        ((TextView) findViewById(R.id.video_title_lbl)).setText(videoTitle);
        ((TextView) findViewById(R.id.video_description_lbl)).setText(getIntent().getStringExtra("selected_video_description"));

        if (savedInstanceState != null) {
            // Restored before any playback, so onResume seeks back to where the previous instance
            // stopped.
            position = savedInstanceState.getInt("video_position");
        }
        tracker = new TrackerFactory().getTracker(getApplicationContext());

        videoView = findViewById(R.id.video_player_view);
        // Checked after the view is found but before any listener or URI is set, so with no URL
        // the view stays idle while the screen closes.
        if (videoUrl == null || videoUrl.isEmpty()) {
            Toast.makeText(this, R.string.video_not_playable_msg, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                tracker.trackVideoPlaybackStart(videoTitle);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reset so that the next resume plays from the start instead of seeking to the
                // end.
                position = 0;
                tracker.trackVideoPlaybackComplete(videoTitle);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(ExoVideoPlayerActivity.this, R.string.video_not_playable_msg, Toast.LENGTH_LONG).show();
                // Handled here, so the platform shows no dialog of its own.
                return true;
            }
        });
        // Set last, so every listener is in place before loading begins.
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // VideoView accepts the seek and the start before the media is prepared and applies
            // them once it is.
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Read before pausing, so the stored position is where playback stopped.
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("video_position", position);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
