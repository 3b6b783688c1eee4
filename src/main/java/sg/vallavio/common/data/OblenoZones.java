package sg.vallavio.common.data;

import java.util.Objects;

/**
 * The ad zones of a station. Equal by content, so that repeated identical zone maps can be
 * dropped.
 */
public class OblenoZones {
    private String id;
    private OblenoZone prerollZone;
    private OblenoZone fallbackZone;

    public String getId() {
        return id;
    }

    public OblenoZone getPrerollZone() {
        return prerollZone;
    }

    public OblenoZone getFallbackZone() {
        return fallbackZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OblenoZones)) return false;
        OblenoZones other = (OblenoZones) o;
        // All three parts must match, and any of them may be null on both sides.
        return Objects.equals(id, other.id)
                && Objects.equals(prerollZone, other.prerollZone)
                && Objects.equals(fallbackZone, other.fallbackZone);
    }

    @Override
    public int hashCode() {
        // Relies on OblenoZone.hashCode matching its equals, so equal zone maps always hash alike.
        return Objects.hash(id, prerollZone, fallbackZone);
    }
}
