package sg.vallavio.adwizz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The time-coded metadata of one audio-on-demand file.
 */
public class AODMetadata {
    private static final AODMetadataItem EMPTY_ITEM = new AODMetadataItem(0, "");

    private final List<AODMetadataItem> items;

    public AODMetadata(List<AODMetadataItem> items) {
        // Copied, so sorting never reorders the caller's list; a null list throws
        // NullPointerException.
        this.items = new ArrayList<>(items);
        // Sorted by start, so the lookup can stop at the first item that starts later.
        Collections.sort(this.items, new Comparator<AODMetadataItem>() {
            @Override
            public int compare(AODMetadataItem first, AODMetadataItem second) {
                // The sort is stable, so among items with the same start the last one listed wins.
                return Long.compare(first.getPositionMillis(), second.getPositionMillis());
            }
        });
    }

    /**
     * The item that applies at the position: the last one starting at or before it. Before the
     * first item, or when there are none, an empty item, never null, so listeners clear the
     * metadata instead of failing.
     */
    public AODMetadataItem getMetadataForPosition(long positionMillis) {
        // With items at 1000 and 5000, position 500 gives the empty item and position 7000 gives
        // the 5000 one.
        AODMetadataItem found = EMPTY_ITEM;
        for (AODMetadataItem item : items) {
            if (item.getPositionMillis() > positionMillis) {
                break;
            }
            found = item;
        }
        return found;
    }
}
