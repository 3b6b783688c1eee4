package sg.vallavio.laylio2;

import java.util.List;

import sg.vallavio.laylio2.contentFragments.ContentListItemType;

/**
 * Builds the one row that shows a category's items in a categorized list.
 */
public interface ContentListItemTypeFactory<T> {
    /**
     * Gets all of one category's items and returns a single row for them, not one per item.
     */
    ContentListItemType create(List<T> items);
}
