package sg.vallavio.adwizz;

import java.util.Objects;

/**
 * The metadata of an audio-on-demand file from a playback position on. Equal by content, so that
 * the same item met again on the next position tick is dropped as a repeat.
 */
public class AODMetadataItem {
    private final long positionMillis;
    private final String metadata;

    public AODMetadataItem(long positionMillis, String metadata) {
        this.positionMillis = positionMillis;
        this.metadata = metadata;
    }

    /** Where in the file the item starts, in milliseconds. */
    public long getPositionMillis() {
        return positionMillis;
    }

    /** The URL-encoded metadata text, or "" when there is none. */
    public String getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AODMetadataItem)) return false;
        AODMetadataItem other = (AODMetadataItem) o;
        // Both fields must match: the same text at another position is a different item, and a
        // null text equals only null.
        return positionMillis == other.positionMillis && Objects.equals(metadata, other.metadata);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields, so equal items hash alike.
        return Objects.hash(positionMillis, metadata);
    }

    @Override
    public String toString() {
        return positionMillis + ":" + metadata;
    }
}
