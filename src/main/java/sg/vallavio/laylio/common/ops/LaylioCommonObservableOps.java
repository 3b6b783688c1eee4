/*
 * Derives, per station or product id, which content types have at least one item, and filters item
 * maps down to the ids covered by the current product and station list. createEnabledContentObs
 * merges eight per-type id maps into one map from id to content-type names. toHasContentObservable
 * re-runs filterItemMapping whenever the product, stations or items change. Both use RxJava 1
 * combineLatest, so nothing is emitted until every source has emitted once. After that, each
 * emission from any source recomputes the whole result from the latest values.
 */
package sg.vallavio.laylio.common.ops;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func3;
import rx.functions.Func8;

import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

public class LaylioCommonObservableOps {

    public static Observable<Map<String, Set<String>>> createEnabledContentObs(
            Observable<Map<String, List<String>>> feeds,
            Observable<Map<String, List<String>>> photoAlbums,
            Observable<Map<String, List<String>>> djs,
            Observable<Map<String, List<PlayoutHistoryItem>>> playoutHistory,
            Observable<Map<String, List<String>>> events,
            Observable<Map<String, List<String>>> videoPlaylists,
            Observable<Map<String, List<String>>> playlists,
            Observable<Map<String, List<String>>> programmes) {

        // The combiner builds a fresh map on each emission, so a type whose lists have all become
        // empty drops out of the next result rather than lingering.
        return Observable.combineLatest(feeds, photoAlbums, djs, playoutHistory, events,
                videoPlaylists, playlists, programmes,
                new Func8<Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<PlayoutHistoryItem>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, Set<String>>>() {

                    // Adds contentType to the set of every key whose list is non-empty, creating
                    // the set on first use; keys with empty lists get no entry. Lists must be
                    // non-null, since isEmpty is called on each one. The method is generic so the
                    // PlayoutHistoryItem map fits alongside the String id maps.
                    private <T> void populate(
                            Map<String, List<T>> src,
                            Map<String, Set<String>> dest,
                            String contentType
                    ) {
                        for (String stationId: src.keySet()) {
                            List<T> items = src.get(stationId);

                            if (!items.isEmpty()) {
                                if (!dest.containsKey(stationId)) {
                                    dest.put(stationId, new HashSet<String>());
                                }

                                dest.get(stationId).add(contentType);
                            }
                        }
                    }

                    @Override
                    public Map<String, Set<String>> call(Map<String, List<String>> feedIds, Map<String, List<String>> photoAlbumIds, Map<String, List<String>> djIds, Map<String, List<PlayoutHistoryItem>> playoutHistoryItems, Map<String, List<String>> eventIds, Map<String, List<String>> videoPlaylistIds, Map<String, List<String>> playlistIds, Map<String, List<String>> programmeIds) {
                        Map<String, Set<String>> result = new HashMap<>();

                        // The labels are fixed strings that become set members; the playlists
                        // source is recorded as "audioplaylists". Example: feeds {s1:[a]} and djs
                        // {s1:[], s2:[x]} give {s1:{feeds}, s2:{djs}}.
                        populate(feedIds, result, "feeds");
                        populate(photoAlbumIds, result, "photoalbums");
                        populate(djIds, result, "djs");
                        populate(playoutHistoryItems, result, "playouthistory");
                        populate(eventIds, result, "events");
                        populate(videoPlaylistIds, result, "videoplaylists");
                        populate(playlistIds, result, "audioplaylists");
                        populate(programmeIds, result, "programmes");

                        return result;
                    }
                }

        );
    }

    /**
     * Returns a new map holding only the product's own id and the given stations' ids, each with
     * its list, and only where that list is non-empty. If the product has contentType disabled,
     * the map is empty. Example: items {p:[a], s1:[], s9:[b]} with product p and stations [s1]
     * give {p:[a]}. The lists are put by reference, not copied.
     */
    public static <T> Map<String, List<T>> filterItemMapping(String contentType, Product product, List<Station> stations, Map<String, List<T>> items) {
        Map<String, List<T>> result = new HashMap<>();

        if (product.isContentEnabled(contentType)) {
            // handle product
            if (items.containsKey(product.getId())) {
                List<T> productItems = items.get(product.getId());

                if (!productItems.isEmpty()) {
                    result.put(product.getId(), productItems);
                }
            }

            // handle stations
            for (Station station: stations) {
                if (items.containsKey(station.getId())) {
                    List<T> stationItems = items.get(station.getId());

                    if (!stationItems.isEmpty()) {
                        result.put(station.getId(), stationItems);
                    }
                }
            }
        }

        return result;
    }

    public static <T> Observable<Map<String, List<T>>> toHasContentObservable(
            final String contentType,
            Observable<Product> productObs,
            Observable<List<Station>> stationsObs,
            Observable<Map<String, List<T>>> itemsObs
    ) {
        return Observable.combineLatest(
                productObs,
                stationsObs,
                itemsObs,
                new Func3<Product, List<Station>, Map<String, List<T>>, Map<String, List<T>>>() {
                    @Override
                    public Map<String, List<T>> call(Product product, List<Station> stations, Map<String, List<T>> items) {
                        return filterItemMapping(contentType, product, stations, items);
                    }
                }
        );
    }
}
