package sg.vallavio.laylio2.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts sizes between display units.
 */
public class DisplayUnitConverter {

    /**
     * Static helpers only; there are no instances.
     */
    private DisplayUnitConverter() {
    }

    /**
     * The size in pixels of dp density-independent pixels on this device's screen, rounded to
     * the nearest pixel. For example, 12 dp is 36 px at a density of 3.
     */
    public static int convertDpToPixel(float dp, Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // For example, 1.5 dp at a density of 1 is 1.5 px, which rounds to 2.
        return Math.round(px);
    }
}
