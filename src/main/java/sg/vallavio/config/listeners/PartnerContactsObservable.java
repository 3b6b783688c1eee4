/*
 * Gives the stored partner contacts, type "partner_contacts", as an observable map from parent id
 * to that parent's contacts, emitted again whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.config.partnercontacts.PartnerContact;

public class PartnerContactsObservable extends ProviderObservable<PartnerContact> {
    public PartnerContactsObservable(String authority) {
        super(authority, "partner_contacts", PartnerContact.class);
    }

    /** Items by parent id (the product or a station). */
    public Observable<Map<String, List<PartnerContact>>> create(Context context, LoaderManager loaderManager) {
        // A parent with no contact rows is absent from the map, not mapped to an empty list.
        return items(context, loaderManager);
    }
}
