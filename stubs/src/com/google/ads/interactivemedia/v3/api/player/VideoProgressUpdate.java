/*
 * Plain stand-in for the IMA SDK's older player API (loadAd(String), playAd(), no-argument
 * VideoAdPlayerCallback methods, no release()), which the IMA versions served on Maven Central
 * (3.22.0, 3.28.1, 3.40.0) lack: they all use the newer AdMediaInfo API. Same package and type
 * names as the SDK, but only the members this project calls. Not Google's code and not an ad engine.
 */
package com.google.ads.interactivemedia.v3.api.player;

/** An immutable (position, duration) pair in milliseconds. */
public class VideoProgressUpdate {

    /** Returned while the media is not ready: position and duration are both -1. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoProgressUpdate)) {
            return false;
        }
        VideoProgressUpdate other = (VideoProgressUpdate) o;
        return currentTimeMs == other.currentTimeMs && durationMs == other.durationMs;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(currentTimeMs) + Long.hashCode(durationMs);
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [currentTimeMs=" + currentTimeMs + ", durationMs=" + durationMs + "]";
    }
}
