/*
 * Holds one station's display data for the side menu list; everything but the selection is fixed
 * at construction, and the selection is a plain flag that callers set and read back.
 */
package sg.vallavio.laylio2.sidemenu;

/** A station row of the side menu. */
public class SideMenuStationListItem {
    private final String id;
    private final String stationName;
    private final String stationDesc;
    private final String stationLogo;
    private final int stationColor;
    /**
     * False until setSelected is called, so every new item starts unselected.
     */
    private boolean selected;

    public SideMenuStationListItem(String id, String stationName, String stationDesc, String stationLogo, int stationColor) {
        this.id = id;
        this.stationName = stationName;
        this.stationDesc = stationDesc;
        this.stationLogo = stationLogo;
        this.stationColor = stationColor;
    }

    public String getId() {
        return id;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationDesc() {
        return stationDesc;
    }

    /** The logo's URL, or null when the station has no logo. */
    public String getStationLogo() {
        return stationLogo;
    }

    public int getStationColor() {
        return stationColor;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only stores the flag and notifies nothing, so a list showing the item must be rebound to
     * reflect the change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
