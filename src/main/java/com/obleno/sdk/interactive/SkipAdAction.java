/*
 * Skips the playing ad once an offset taken from the request's params has passed on the player's
 * clock. perform parses the offset and picks the player from the controller's current session, or
 * else from the SDK. It then either skips at once or posts skipTask on the main thread, which
 * checks again and reposts itself for the time left. skip reports "skip", sends a skip command for
 * the current stream when the session's player is a Sender, and then finishes the action.
 */
package com.obleno.sdk.interactive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obleno.sdk.Ad;
import com.obleno.sdk.AdSdk;
import com.obleno.sdk.MetadataConfig;
import com.obleno.sdk.alert.InteractiveAdController;
import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.sender.Delayable;
import com.obleno.sdk.sender.Sender;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.util.Map;

public final class SkipAdAction extends InteractiveAction {
    public SkipAdAction(FinishedElement element) {
        super(element);
    }

    private long defaultSkipOffset = 0;
    /**
     * Offset in milliseconds, counted from streamStartTime on the player's getDelay value.
     */
    long skipOffset;

    Delayable player;
    Handler handler;

    private String songUrl;
    private MetadataConfig playbackSession;

    public Ad currentAd;

    /**
     * Player time at perform when the player comes from the session; for the SDK player it stays
     * 0, so elapsed time is that player's whole getDelay value.
     */
    private long streamStartTime = 0;

    private Runnable skipTask = new Runnable() {
        @Override
        public final void run() {
            // The player's time need not track the handler's, so the task checks again: with an
            // offset of 15000 and 12000 elapsed, it reposts itself for 3000 more.
            if (player == null || elapsedSinceStart() > skipOffset) {
                skip();
                return;
            }

            handler.postDelayed(this, skipOffset - elapsedSinceStart());
        }};

    @Override
    public final void perform(Context context) {
        Map<String, String> params = request.params;

        // a missing or invalid offset keeps the default
        skipOffset = defaultSkipOffset;

        if (params != null) {
            String offsetString = params.get("skipOffsetInMillis");

            if (offsetString == null || offsetString.isEmpty()) {
                skipOffset = defaultSkipOffset;
            }

            // A null or empty offset throws in the parsing below, and the catch keeps the default.
            try {
                if (offsetString.contains("%")) {
                    // A share of the ad's duration: "50%" of 30000 ms gives 15000.
                    InteractiveAdController controller = AdSdk.getController();
                    skipOffset = controller.getCurrentAd().getDurationMillis() * Long.parseLong(offsetString.replace("%", "").trim()) / 100;

                } else if (offsetString.contains(":")) {
                    // A time "HH:MM:SS", counted in whole seconds.
                    skipOffset = StringUtils.parseDuration(offsetString) * 1000L;
                } else {
                    // Otherwise the value is whole milliseconds, for example "5000".
                    skipOffset = Long.parseLong(offsetString);
                }
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Invalid skipOffsetInMillis:" + offsetString + " Default value will be used");
            }
        }

        InteractiveAdController controller = AdSdk.getController();
        songUrl = controller.eventUrl;

        MetadataConfig currentEvent = controller.metadataConfig;
        // The session whose player receives the AIS skip command.
        playbackSession = currentEvent;

        // With a session player the offset counts from now; otherwise the SDK player is used from
        // its own zero.
        if (currentEvent != null && currentEvent.player != null) {
            player = currentEvent.player;
            streamStartTime = player.getDelay();
        } else {
            player = AdSdk.getPlayer();
        }

        // No player means nothing to wait on, so the skip happens at once. The check is strictly
        // greater, so with offset 0 and nothing elapsed the task is posted with no delay instead
        // of running inline.
        if (player == null || elapsedSinceStart() > skipOffset) {
            skip();
            return;
        }

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(skipTask, skipOffset - elapsedSinceStart());
    }

    /**
     * Callers check player for null before calling this.
     */
    final long elapsedSinceStart() {
        return player.getDelay() - streamStartTime;
    }

    final void skip() {
        // The skip is reported before the stream command and the finish, so listeners hear of it
        // even if the command fails.
        reportEvent("skip");

        skipAisStream();

        finish();
    }

    private void skipAisStream() {
        boolean isValid;

        // The command is sent only for a Sender session player; in that case the player field
        // holds that same object, since perform took it from the session.
        if (songUrl != null && playbackSession != null && playbackSession.player != null
                && playbackSession.player instanceof Sender) {
            isValid = true;
        } else {
            isValid = false;
        }

        if (isValid) {
            String extraParam = null;

            try {
                // apply AIS skip parameter
                if (songUrl.contains("title")) {
                    String originalSongKey = new String(Base64.encode(songUrl.getBytes(), Base64.NO_WRAP),"UTF-8");
                    extraParam = "?ais_skipsong=" + originalSongKey;

                } else {
                    if (currentAd == null) {
                        InteractiveAdController controller = AdSdk.getController();
                        currentAd = controller.getCurrentAd();
                    }
                    extraParam = "?ais_skipad=" + currentAd.getAdId();
                }
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Could not decorate skip url with reason:" + e.getMessage());
            }

            try {
                Sender sender = (Sender) player;

                // fetch the session name (AIS base url) before to dispose the session
                String streamName = sender.getName();
                // The base URL is the name up to its first "?", so "base?x=1" gives "base"; a name
                // with no "?" throws here, and nothing is stopped or sent.
                String baseUrl = streamName.substring(0, streamName.indexOf("?"));

                // stop
                sender.stop();

                // send skip command
                String skipUrl = extraParam != null ? baseUrl + extraParam : baseUrl;
                sender.send(skipUrl, playbackSession);

            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds","Could not skip AIS Stream with reason: " + e.getMessage());
            }
        }
    }}
