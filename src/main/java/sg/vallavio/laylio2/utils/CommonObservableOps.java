package sg.vallavio.laylio2.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Image;
import sg.vallavio.config.contact.Contact;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.ContactUsInfo;
import sg.vallavio.laylio2.contentFragments.CombineContentWithProductAndSelectedStation;
import sg.vallavio.utils.ImageFinder;

/**
 * Streams that the app's screens share.
 */
public class CommonObservableOps {

    /** The selected station, on each change of the stations or the selection; nothing while no station is selected. */
    public static Observable<Station> getSelectedStationObservable(Observable<List<Station>> stationsObservable,
                                                                   Observable<SelectedItem> selectedItemObservable) {
        // combineLatest emits only once both sources have emitted, and then again on each change
        // of either one.
        return Observable.combineLatest(stationsObservable, selectedItemObservable, (stations, selectedItem) -> {
            for (Station station : stations) {
                if (station.getId().equals(selectedItem.getSelectedStationId())) {
                    return station;
                }
            }
            // null means no station matched and is filtered out. distinctUntilChanged skips a
            // repeat of the same station (by equals) after an unrelated change.
            return null;
        }).filter(station -> station != null).distinctUntilChanged();
    }

    /**
     * The content that the selected station shows (the product's items and the selected station's),
     * as one list, on each change of the content or the selection.
     */
    public static <T> Observable<List<T>> toSingleListContentObs(String productId,
                                                                 Observable<Map<String, List<T>>> contentObservable,
                                                                 Observable<SelectedItem> selectedItemObservable) {
        // PairUp pairs the latest map with the latest selection, and the mapping picks the lists
        // out of the pair.
        return Observable.combineLatest(contentObservable, selectedItemObservable, new PairUp<Map<String, List<T>>, SelectedItem>())
                .map(new CombineContentWithProductAndSelectedStation<T>(productId));
    }

    /**
     * The partner contacts that the selected station shows: the product's and the selected
     * station's, each taken in the device's language when there is a list for it (stored under
     * the parent id followed by the language code, e.g. "laylio2en"), else the parent's own list.
     */
    public static Observable<List<PartnerContact>> createPartnerContentWithLanguageObs(String productId,
                                                                                    Observable<Map<String, List<PartnerContact>>> partnerContactsObservable,
                                                                                    Observable<SelectedItem> selectedItemObservable) {
        return Observable.combineLatest(partnerContactsObservable, selectedItemObservable, (contactsByParent, selectedItem) -> {
            // The language is read on each emission, so a locale change shows at the next change
            // of the contacts or the selection.
            String language = Locale.getDefault().getLanguage();
            List<PartnerContact> result = new ArrayList<>();
            result.addAll(partnerContactsInLanguage(contactsByParent, productId, language));
            String selectedStationId = selectedItem.getSelectedStationId();
            // When the product itself is selected, its contacts are not added a second time.
            if (selectedStationId != null && !selectedStationId.equals(productId)) {
                result.addAll(partnerContactsInLanguage(contactsByParent, selectedStationId, language));
            }
            return result;
        });
    }

    private static List<PartnerContact> partnerContactsInLanguage(Map<String, List<PartnerContact>> contactsByParent,
                                                                  String parentId, String language) {
        // The language list replaces the parent's own list; the two are not merged.
        List<PartnerContact> contacts = contactsByParent.get(parentId + language);
        if (contacts == null) {
            contacts = contactsByParent.get(parentId);
        }
        // A parent without any list adds nothing, since addAll would reject a null.
        return contacts != null ? contacts : new ArrayList<PartnerContact>();
    }

    /**
     * What the contact page shows, on each change of the product, the stations or the selection:
     * the selected station's details, or the product's while no station is selected. A station
     * without contact details or Facebook page shows the product's.
     */
    public static Observable<ContactUsInfo> getContactUsInfoObservable(Observable<Tuple2<Product, List<Station>>> productAndStationsObservable,
                                                                       Observable<SelectedItem> selectedItemObservable) {
        // Rebuilt on each emission of either source.
        return Observable.combineLatest(productAndStationsObservable, selectedItemObservable, (productAndStations, selectedItem) -> {
            Product product = productAndStations.getA();
            for (Station station : productAndStations.getB()) {
                if (station.getId().equals(selectedItem.getSelectedStationId())) {
                    // The contact and the Facebook page each fall back to the product's on their
                    // own. Name, description and logo always come from the station.
                    Contact contact = station.getContact() != null ? station.getContact() : product.getContact();
                    return new ContactUsInfo(station.getId(), station.getName(), station.getDescription(),
                            logoUrlString(station.getLogos()),
                            station.getFacebook() != null ? station.getFacebook() : product.getFacebook(), contact);
                }
            }
            // No station matches the selection: the product's own details.
            return new ContactUsInfo(product.getId(), product.getName(), product.getDescription(),
                    logoUrlString(product.getLogos()), product.getFacebook(), product.getContact());
        });
    }

    /** The logo that best fits a square, or null (so that Picasso shows none) when there is none. */
    private static String logoUrlString(List<Image> logos) {
        // 1 by 1 asks for a square.
        Image logo = new ImageFinder(logos).findImage(1, 1);
        return logo == null ? null : logo.getUrlString();
    }
}
