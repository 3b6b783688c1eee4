/*
 * Decides what the partner contacts area shows. Each emission of the language-filtered contact
 * list replaces the child container: exactly one contact puts PartnerContactDetailFragment in it,
 * and any other count puts PartnerContactsFragment there. A visibility timer pushes into
 * trackingSubject, which mergeWithLatest pairs with the contact list, so the tracker logs a detail
 * or a list view by the same size rule. onAttach builds the contact map observable and the
 * tracker, and onResume registers both subscriptions through addSubscription.
 */
package sg.vallavio.laylio2.contentFragments.partnercontacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.PartnerContactsObservable;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class PartnerContactsMultiplexerFragment extends FragmentWithSubscriptions {

    private Observable<Map<String, List<PartnerContact>>> partnerContactsObservable;
    private SelectedItemHelper selectedItemHelper;
    private Subscription timer;

    private AbstractTracker tracker;
    /**
     * A PublishSubject emits only to current subscribers, so a tick pushed before onResume has
     * subscribed is not replayed.
     */
    private PublishSubject<Boolean> trackingSubject = PublishSubject.create();

    /**
     * Builds the embedded detail view with the image shown. The contact's id and title travel as
     * arguments.
     */
    private Fragment getDetailFragment(PartnerContact partnerContact) {
        Fragment fragment = new PartnerContactDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_show_image", true);
        args.putString("selected_item", partnerContact.getId());
        args.putString("selected_photo_album_title", partnerContact.getTitle());
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment getSimpleListFragment() {
        return new PartnerContactsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built in onAttach because it needs the context, and it is bound to this fragment's
        // LoaderManager.
        this.partnerContactsObservable = new PartnerContactsObservable(getString(R.string.contentprovider_authority)).create(context, LoaderManager.getInstance(this));
        tracker = new TrackerFactory().getTracker(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout supplies R.id.fragment_container, which every transaction below
        // replaces.
        View v = inflater.inflate(R.layout.multiplexer_fragment_layout, null);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be a BasePlayerActivity, or this cast throws.
        selectedItemHelper = ((BasePlayerActivity)getActivity()).getSelectedItemHelper();

        Observable<List<PartnerContact>> partnerContactListObs = CommonObservableOps.createPartnerContentWithLanguageObs(getString(R.string.product_id),
                partnerContactsObservable, selectedItemHelper.getSelectedItemObservable());

        addSubscription(partnerContactListObs.subscribe(new CrashlyticsLoggingSubscriber<List<PartnerContact>>() {
            @Override
            public void onNext(List<PartnerContact> partnerContacts) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // A single contact is shown directly in detail, otherwise as a list
                if (partnerContacts.size() == 1) {
                    // For example, [A] shows A's detail, while [] or [A, B] both fall through to
                    // the list fragment.
                    transaction.replace(R.id.fragment_container, getDetailFragment(partnerContacts.get(0)));
                } else {
                    transaction.replace(R.id.fragment_container, getSimpleListFragment());
                }
                // Every emission commits a fresh replace, so the child fragment is recreated even
                // when the count has not changed.
                transaction.commit();
            }
        }));

        // The second part of each pair is the contact list, which the subscriber reads with getB.
        Observable<Tuple2<Boolean, List<PartnerContact>>> trackingObservable = ObservableOps.mergeWithLatest(trackingSubject, partnerContactListObs);

        addSubscription(trackingObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, List<PartnerContact>>>() {
            @Override
            public void onNext(Tuple2<Boolean, List<PartnerContact>> booleanListTuple2) {
                List<PartnerContact> contents = booleanListTuple2.getB();
                // This uses the same rule as the display choice, so an empty list is tracked as a
                // list view.
                if (contents.size() == 1) {
                    PartnerContact content = contents.get(0);
                    // A detail view is tracked by the contact's name rather than its id.
                    tracker.trackPartnerContactDetailView(content.getName());
                } else {
                    tracker.trackPartnerContactListView();
                }
            }
        }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getResources needs the fragment to be attached, and this hint can arrive before attach.
        // Before attach, no timer starts or stops.
        if (this.isAdded()) {
            if (isVisibleToUser) {
                // A timer starts only when none is pending, so repeated visible hints do not stack
                // several timers.
                if (timer == null || timer.isUnsubscribed()) {
                    // The delay is a resource value read in seconds. Hiding the fragment before it
                    // fires cancels the timer, so no view is tracked.
                    timer = Observable.timer(getResources().getInteger(R.integer.tracking_delay), TimeUnit.SECONDS).subscribe(new CrashlyticsLoggingSubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            // true is the only value this code ever pushes into the subject.
                            trackingSubject.onNext(true);
                        }
                    });
                }

            } else {
                if (timer != null && !timer.isUnsubscribed()) {
                    timer.unsubscribe();
                }
            }
        }
    }
}
