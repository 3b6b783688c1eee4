package sg.vallavio.common.data;

/**
 * The station whose content is shown, the station that plays, and the kind of playback.
 */
public class SelectedItem {
    /**
     * May differ from playingStationId, because one station can be shown while another plays.
     */
    private String selectedStationId;
    private String playingStationId;
    private PlaybackType playbackType;

    /**
     * The fields are set once here and never changed; no argument is checked for null.
     */
    public SelectedItem(String selectedStationId, String playingStationId, PlaybackType playbackType) {
        this.selectedStationId = selectedStationId;
        this.playingStationId = playingStationId;
        this.playbackType = playbackType;
    }

    public String getSelectedStationId() {
        return selectedStationId;
    }

    public String getPlayingStationId() {
        return playingStationId;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }
}
