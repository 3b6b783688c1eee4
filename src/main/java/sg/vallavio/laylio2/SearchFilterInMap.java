package sg.vallavio.laylio2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func2;

/**
 * Narrows each list of a content map (by parent id) as SearchFilterInList does. Every key is kept,
 * in its order, even when its list becomes empty.
 */
public class SearchFilterInMap<T> implements Func2<String, Map<String, List<T>>, Map<String, List<T>>> {

    @Override
    public Map<String, List<T>> call(String searchText, Map<String, List<T>> itemsByParent) {
        // One filter serves every list; it keeps no state between calls.
        SearchFilterInList<T> filter = new SearchFilterInList<>();
        // LinkedHashMap keeps the input's key order. An empty input map gives an empty map.
        Map<String, List<T>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<T>> entry : itemsByParent.entrySet()) {
            result.put(entry.getKey(), filter.call(searchText, entry.getValue()));
        }
        return result;
    }
}
