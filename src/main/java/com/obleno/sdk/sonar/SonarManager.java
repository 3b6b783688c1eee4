package com.obleno.sdk.sonar;

import android.content.Context;

import com.obleno.sdk.ads.TimedUrls.AdBreakManager;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

/**
 * Sonar state of the SDK: whether it was started, its options and the stream-URL profile
 * decorator. Sonar is off unless the settings turn it on (sdk-sonar-enabled). This build has no
 * sonar collector client, so nothing is uploaded: the upload task only logs.
 */
public final class SonarManager {

    private static final String TAG = "SonarManager";
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final SonarManager instance = new SonarManager();

    /**
     * Replaces the stream URL when enabled; disabled here, so URLs keep the SON_NOA status.
     */
    public ProfileDecorator profileDecorator = new ProfileDecorator();
    /**
     * True once start has run.
     */
    public volatile boolean started = false;
    /**
     * True once the self-declared upload of this start was queued.
     */
    public volatile boolean ready = false;

    /**
     * Kept from the latest start; another start replaces all three.
     */
    private Context context;
    private AdBreakManager adBreakManager;
    private Options options;

    private SonarManager() {
    }

    public static SonarManager getInstance() {
        return instance;
    }

    /**
     * May run more than once. Each call resets ready, so this start queues its own upload.
     */
    public final synchronized void start(Context context, AdBreakManager adBreakManager, Options options) {
        this.context = context;
        this.adBreakManager = adBreakManager;
        this.options = options;
        // ready is cleared before the volatile write to started, so a thread that sees started
        // true also sees this reset.
        this.ready = false;
        this.started = true;
        Logger.debug(LogChannel.INFORMATIONAL, TAG, "sonar started");
    }

    /**
     * Called when a listening session starts. Does nothing before start.
     */
    public final synchronized void resume() {
        // Checked under the same lock as start, so a resume racing a start either runs after it or
        // returns.
        if (!started) {
            return;
        }
        Logger.debug(LogChannel.INFORMATIONAL, TAG, "sonar resumed");
    }

    /**
     * Which sonar parts the settings turn on.
     */
    public final class Options {
        /**
         * Options is an inner class, so creating one needs a SonarManager, e.g. getInstance().new
         * Options().
         */
        public boolean profileEnabled;
        public boolean dynamicEnabled;
        public boolean pollingEnabled;
        public boolean trackingEnabled;
    }

    public static final class ProfileDecorator {
        /**
         * With enabled false and decorate giving null, stream URLs are never changed here.
         */
        public boolean enabled = false;

        /**
         * The stream URL with the sonar profile, or null when there is none.
         */
        public String decorate(String url) {
            return null;
        }
    }

    /**
     * The self-declared upload for a decorated stream URL. No collector client is built in, so it
     * only logs.
     */
    public static final class AdEvents implements Runnable {
        private final SonarManager manager;
        private final String url;

        public AdEvents(SonarManager manager, String url) {
            this.manager = manager;
            this.url = url;
        }

        @Override
        public final void run() {
            Logger.debug(LogChannel.INFORMATIONAL, TAG, "self-declared upload skipped, no sonar collector client: " + url);
        }
    }

    public enum PayloadFormat {
        JSON;

        /**
         * The format named by the text, ignoring case; null or an unknown name gives null.
         */
        public static PayloadFormat fromString(String name) {
            if (name == null) {
                return null;
            }
            for (PayloadFormat format : values()) {
                // The name is trimmed before matching, so " json " gives JSON.
                if (format.name().equalsIgnoreCase(name.trim())) {
                    return format;
                }
            }
            return null;
        }
    }
}
