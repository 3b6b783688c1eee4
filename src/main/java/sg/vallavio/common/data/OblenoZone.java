package sg.vallavio.common.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The zone ids of one ad slot, per ad format.
 */
public class OblenoZone {
    // A Java name cannot start with a digit, so the JSON key is named here.
    @SerializedName("300x250ImgZone")
    private String imgZone300x250;

    /** The zone id of the 300x250 image companion, or null. */
    public String get300x250ImgZone() {
        return imgZone300x250;
    }

    /**
     * Equal by zone id alone, so OblenoZones can compare whole zone maps by content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OblenoZone)) return false;
        return Objects.equals(imgZone300x250, ((OblenoZone) o).imgZone300x250);
    }

    @Override
    public int hashCode() {
        // Matches equals; a null zone id hashes to 0.
        return Objects.hashCode(imgZone300x250);
    }
}
