package sg.vallavio.laylio2.contentFragments.playlists;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.laylio2.R;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Plays one playlist entry at a time with the platform's MediaPlayer, from its downloaded file or
 * from its URL. The radio stream is stopped when an entry starts. Playback goes on when the screen
 * closes, until the entry ends, is stopped, or another one is played.
 */
public class PlaylistItemPlayer {
    /**
     * There is one player for the process, so playback and the playing key outlive the screen that
     * started them.
     */
    private static PlaylistItemPlayer instance;

    /** The key of the entry that plays, "" while none does. */
    private final BehaviorSubject<String> playingItemSubject = BehaviorSubject.create("");
    private MediaPlayer mediaPlayer;

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized PlaylistItemPlayer getInstance() {
        if (instance == null) {
            instance = new PlaylistItemPlayer();
        }
        return instance;
    }

    /** The key of the playing entry ("" for none), now and on each change. */
    public Observable<String> getPlayingItemObs() {
        // stop() emits "" even when nothing plays, and play() calls it first. Repeats are dropped
        // so subscribers rebuild only on a real change.
        return playingItemSubject.distinctUntilChanged();
    }

    /**
     * Plays the source (a file path or a URL) as the entry with the key, once it is prepared. A
     * source that can't be played stops playback and says so in a toast.
     */
    public void play(Context context, final String itemKey, String source) {
        // The previous player is released and "" is published before the new source is prepared.
        stop();
        // The application context is used because the listeners and toasts may run after the
        // caller's context is gone.
        final Context appContext = context.getApplicationContext();
        stopRadioStream();

        final MediaPlayer player = new MediaPlayer();
        // Set before prepareAsync so that the callbacks below can tell whether their player is
        // still the current one.
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer preparedPlayer) {
                // A callback from a player that has since been replaced or released is ignored.
                if (preparedPlayer == mediaPlayer) {
                    preparedPlayer.start();
                    playingItemSubject.onNext(itemKey);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completedPlayer) {
                if (completedPlayer == mediaPlayer) {
                    stop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer failedPlayer, int what, int extra) {
                if (failedPlayer == mediaPlayer) {
                    stop();
                    Toast.makeText(appContext, R.string.playlist_item_not_playable_msg, Toast.LENGTH_LONG).show();
                }
                // Returning true marks the error as handled, so MediaPlayer won't also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(appContext, Uri.parse(source));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
            Toast.makeText(appContext, R.string.playlist_item_not_playable_msg, Toast.LENGTH_LONG).show();
        }
    }

    /** Stops the playing entry, if any. */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingItemSubject.onNext("");
    }

    /** Stops the radio stream when it plays, or is about to. */
    private void stopRadioStream() {
        RadioactiveServiceClient serviceClient = RadioactiveServiceClient.getInstance();
        // Blocks the calling thread until the state observable emits its first value.
        PlayerState state = serviceClient.getPlayerStateObservable().toBlocking().first();
        if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING || state == PlayerState.RECONNECTING) {
            serviceClient.stop();
        }
    }
}
