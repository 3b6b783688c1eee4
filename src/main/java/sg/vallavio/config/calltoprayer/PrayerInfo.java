package sg.vallavio.config.calltoprayer;

import java.util.Objects;

/**
 * Prayer time data for a product or station. Equal by content, so that repeated identical data
 * can be dropped.
 */
public class PrayerInfo {
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrayerInfo)) return false;
        return Objects.equals(id, ((PrayerInfo) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
