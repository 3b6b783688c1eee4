package sg.vallavio.config.calltoprayer;

import java.util.Objects;

/**
 * One daily prayer time of a product or station: its name and its time of day. Equal by content,
 * so that repeated identical data can be dropped.
 */
public class PrayerInfo {
    private String id;
    private String name;
    /**
     * Kept as text; the format is not checked here.
     */
    private String time;

    public String getId() {
        return id;
    }

    /** The prayer's name as shown to the user, e.g. "Subuh". */
    public String getName() {
        return name;
    }

    /** The time of day, local time, as "HH:mm" (24-hour), e.g. "05:52". */
    public String getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrayerInfo)) return false;
        PrayerInfo other = (PrayerInfo) o;
        // The time counts, so a changed time for the same prayer is a new value and not a repeat.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(time, other.time);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals.
        return Objects.hash(id, name, time);
    }
}
