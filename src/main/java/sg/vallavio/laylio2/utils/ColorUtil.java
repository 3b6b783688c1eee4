package sg.vallavio.laylio2.utils;

import android.graphics.Color;

import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;

/**
 * Colours of the app's stations as Android colour integers.
 */
public class ColorUtil {

    /** The station's primary colour, opaque; black when there is no station or no primary colour. */
    public int getColorIntegerFromStation(Station station) {
        if (station == null || station.getColours() == null || station.getColours().getPrimary() == null) {
            return Color.BLACK;
        }
        Colour primary = station.getColours().getPrimary();
        // Color.rgb gives an opaque colour (alpha 255). Each channel is expected to be 0 to 255.
        return Color.rgb(primary.getR(), primary.getG(), primary.getB());
    }
}
