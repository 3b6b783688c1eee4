/*
 * Shows partner contacts as a two-column list through the ContentListFragment base class. onResume
 * first takes the host activity's selected-item helper and builds a loader-backed contact map
 * observable, and only then calls super.onResume. getContentMapObservable and getContentObservable
 * hand these to the base class. Each contact becomes a single-image item, and tapping one opens
 * PartnerContactDetailActivity for that contact within the selected station.
 */
package sg.vallavio.laylio2.contentFragments.partnercontacts;

import android.content.Intent;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.PartnerContactsObservable;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.PartnerContactDetailActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SingleImageContentListItem;
import sg.vallavio.laylio2.contentFragments.ContentListFragment;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.SelectedItemHelper;

public class PartnerContactsFragment extends ContentListFragment<PartnerContact> {

    private Observable<Map<String, List<PartnerContact>>> partnerContactsObservable;
    private SelectedItemHelper selectedItemHelper;
    private Subscription timer;

    @Override
    public List<ContentListItemType> contentToContentListItem(List<PartnerContact> content) {
        List<ContentListItemType> result = new ArrayList<>();

        for (PartnerContact p : content) {
            // The image closest to a 100 by 100 target is chosen from the contact's images. Its
            // URL is read without a null check, so findImage is relied on to return an image for
            // every contact.
            Image img = new ImageFinder(p.getImages()).findImage(100, 100);
            // The item id is the contact id, which getDetailActivity later passes on as
            // "selected_item".
            result.add(new SingleImageContentListItem(p.getId(), img.getUrl(), p.getTitle(), p.getDescription()));
        }

        return result;
    }

    @Override
    public Observable<Map<String, List<PartnerContact>>> getContentMapObservable() {
        return partnerContactsObservable;
    }

    @Override
    public Observable<List<PartnerContact>> getContentObservable() {
        // Combines the product id, the contact map and the selected-item stream into one contact
        // list. Both fields are null until onResume has run, so calling this earlier throws.
        return CommonObservableOps.createPartnerContentWithLanguageObs(getString(R.string.product_id), partnerContactsObservable, selectedItemHelper.getSelectedItemObservable());
    }

    @Override
    protected Intent getDetailActivity(Station selectedStation, SingleImageContentListItem item) {
        Intent detailActivityIntent = new Intent(getActivity(), PartnerContactDetailActivity.class);
        // The grandparent id is the selected station's id, not the contact's.
        detailActivityIntent.putExtra("selected_item_grandparent_id", selectedStation.getId());
        detailActivityIntent.putExtra("selected_item", item.getId());
        detailActivityIntent.putExtra("selected_photo_album_title", item.getTitle());
        // False here, while PartnerContactsMultiplexerFragment passes true when it embeds the
        // detail fragment directly.
        detailActivityIntent.putExtra("is_show_image", false);
        return detailActivityIntent;
    }

    @Override
    public void onResume() {
        // Observables must be ready before the base class subscribes to them
        this.selectedItemHelper = ((BasePlayerActivity)getActivity()).getSelectedItemHelper();

        // A new observable is built on every resume and tied to this fragment's LoaderManager.
        partnerContactsObservable = new PartnerContactsObservable(getString(R.string.contentprovider_authority)).create(getContext(), LoaderManager.getInstance(this));
        super.onResume();
    }

    @Override
    protected int getDisplayColumnCount() {
        return 2;
    }
}
