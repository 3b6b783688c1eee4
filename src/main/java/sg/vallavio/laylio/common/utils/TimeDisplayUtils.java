package sg.vallavio.laylio.common.utils;

import java.util.Locale;

/**
 * Lengths shown to the listener.
 */
public class TimeDisplayUtils {

    /** m:ss, or h:mm:ss from an hour on: 215 gives "3:35", 3725 gives "1:02:05". */
    public static String getFormattedDisplayBySeconds(int seconds) {
        // Negative input shows as "0:00".
        int total = Math.max(seconds, 0);
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int secs = total % 60;
        if (hours > 0) {
            // Hours are not padded: 36000 gives "10:00:00". Locale.US keeps the digits ASCII
            // whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
