package sg.vallavio.laylio2.contentFragments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;

/**
 * One list of the content that the selected station shows: the product's items and the selected
 * station's items, out of the content by parent id, in the map's order.
 */
public class CombineContentWithProductAndSelectedStation<T> implements Func1<Tuple2<Map<String, List<T>>, SelectedItem>, List<T>> {
    private final String productId;

    public CombineContentWithProductAndSelectedStation(String productId) {
        this.productId = productId;
    }

    @Override
    public List<T> call(Tuple2<Map<String, List<T>>, SelectedItem> contentAndSelectedItem) {
        // A null selected station id matches no key, so only the product's items are taken.
        String selectedStationId = contentAndSelectedItem.getB().getSelectedStationId();
        List<T> result = new ArrayList<>();
        for (Map.Entry<String, List<T>> entry : contentAndSelectedItem.getA().entrySet()) {
            // Each key is one entry, so a station id equal to the product id still adds its list
            // once. A null key would throw here.
            if (entry.getKey().equals(productId) || entry.getKey().equals(selectedStationId)) {
                result.addAll(entry.getValue());
            }
        }
        return result;
    }
}
