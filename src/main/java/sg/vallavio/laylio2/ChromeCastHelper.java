package sg.vallavio.laylio2;

import sg.vallavio.config.stations.Station;

/**
 * Plays a station on a Cast device. This build has no Cast framework, so
 * no Cast session can start and the player never enters PlayerMode.CAST_STREAM or CAST_PODCAST,
 * the only modes that call this.
 */
public class ChromeCastHelper {

    public void play(Station station) {
        // Always throws. Reaching it means a Cast mode was entered, which this build never does.
        throw new IllegalStateException("no Cast session: " + station.getId() + " can't be cast");
    }
}
