/*
 * Shows contact details for the selected station: logo, name, description, address, and email,
 * phone, message, website and social-page buttons, each shown or hidden from the data. onResume
 * takes the product, station list, banner-ad state and selected-item helper from the host
 * Laylio2MainActivity, and merges them into ContactUsInfo values. Both the views and every
 * button's clicks are bound to the latest of those values. setUserVisibleHint starts a delay timer
 * whose firing pushes true into a subject, which together with the contact info sends a
 * detail-view tracking event. Views are bound in onCreateView, which must run before onResume.
 */
package sg.vallavio.laylio2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.contact.Contact;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.laylio2.utils.ContactUsIntentHandler;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.laylio2.webview.WebViewActivity;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class ContactUsFragment extends FragmentWithSubscriptions {

    private NestedScrollView scrollView;
    /**
     * Receives true when the visibility timer fires, and is combined with the contact info in
     * onResume to track the detail view. A PublishSubject replays nothing, so a true emitted
     * before that subscription exists is not seen by it.
     */
    private PublishSubject<Boolean> isTrackingSubject = PublishSubject.create();

    private TextView lbl_product_station_name;
    private TextView lbl_product_station_desc;
    private TextView lbl_address_title;
    private TextView lbl_address;
    private ImageView img_station_logo;

    /**
     * Click streams are delivered on the main thread, because their handlers start activities and
     * read view-bound data.
     */
    private Observable<View> emailButtonClicksObs;
    private Observable<View> phoneButtonClicksObs;
    private Observable<View> websiteButtonClicksObs;
    private Observable<View> messageBtnClickObs;
    private Observable<View> facebookBtnClickObs;

    private Button btn_contact_email;
    private Button btn_contact_phone;
    private Button btn_contact_website;
    private Button btn_contact_message;
    private Button btn_facebook;

    private Observable<Product> productObs;
    private Observable<List<Station>> stationsObs;
    private Observable<Integer> bannerAdLoadedObs;

    private SelectedItemHelper selectedItemHelper;
    /**
     * Pending visibility delay. It is null before the first visible hint, and unsubscribed once it
     * fires or the fragment is hidden.
     */
    private Subscription timer;

    /**
     * Pixel sizes are computed in onAttach from dp resources. paddingBottom is the bottom padding
     * used while the banner state is 1.
     */
    private int paddingBottom;
    private int padding;

    private AbstractTracker tracker;

    private View contactUsContainer;

    /**
     * Needs the buttons bound in onCreateView, so it is called at the end of that method.
     */
    private void initViewObs() {

        emailButtonClicksObs = ObservableOps.clicks(btn_contact_email).observeOn(AndroidSchedulers.mainThread());
        phoneButtonClicksObs = ObservableOps.clicks(btn_contact_phone).observeOn(AndroidSchedulers.mainThread());
        websiteButtonClicksObs = ObservableOps.clicks(btn_contact_website).observeOn(AndroidSchedulers.mainThread());
        messageBtnClickObs = ObservableOps.clicks(btn_contact_message).observeOn(AndroidSchedulers.mainThread());
        facebookBtnClickObs = ObservableOps.clicks(btn_facebook).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Resources are read here because the fragment first has a context at this point, before
        // onCreate and onCreateView.
        this.paddingBottom = DisplayUnitConverter.convertDpToPixel(getResources().getInteger(R.integer.banner_ad_padding_bottom), context);
        this.padding = DisplayUnitConverter.convertDpToPixel(getResources().getInteger(R.integer.content_padding_margin_left_right), context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One tracker per fragment instance, used by every button click and by the detail-view
        // event.
        tracker = new TrackerFactory().getTracker(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.contact_us_layout, container, false);

        scrollView = view.findViewById(R.id.nested_scroll_view);
        img_station_logo = view.findViewById(R.id.contact_us_product_station_logo);
        lbl_product_station_name = view.findViewById(R.id.contact_us_product_station_name);
        lbl_product_station_desc = view.findViewById(R.id.contact_us_product_station_description);
        btn_contact_email = view.findViewById(R.id.contact_email_btn);
        btn_contact_phone = view.findViewById(R.id.contact_phone_btn);
        btn_contact_website = view.findViewById(R.id.contact_website_btn);
        btn_contact_message = view.findViewById(R.id.contact_message_btn);
        btn_facebook = view.findViewById(R.id.facebook_page_btn);
        lbl_address_title = view.findViewById(R.id.address_lbl);
        lbl_address = view.findViewById(R.id.contact_address_label);
        contactUsContainer = view.findViewById(R.id.contact_us_container);

        initViewObs();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // These casts mean the fragment only works inside Laylio2MainActivity, and any other host
        // throws ClassCastException here. The data streams are shared from the activity rather
        // than loaded again.
        productObs = ((Laylio2MainActivity)getActivity()).getProductObservable();
        stationsObs = ((Laylio2MainActivity)getActivity()).getStationsObservable();
        bannerAdLoadedObs = ((Laylio2MainActivity)getActivity()).getBannerAdLoadedObs();
        selectedItemHelper = ((Laylio2MainActivity) getActivity()).getSelectedItemHelper();

        // 24dp converted to pixels is applied to all four sides of the contact container.
        int marginPixel = DisplayUnitConverter.convertDpToPixel(24, getContext());
        contactUsContainer.setPadding(marginPixel, marginPixel, marginPixel, marginPixel);

        // A banner state of exactly 1 pads the scroll view by marginPixel on the sides and top and
        // by paddingBottom at the bottom. Any other value removes the side and top padding and
        // leaves marginPixel at the bottom.
        addSubscription(bannerAdLoadedObs.subscribe(new CrashlyticsLoggingSubscriber<Integer>(){

            @Override
            public void onNext(Integer adState) {
                if(adState == 1) {
                    scrollView.setPadding(marginPixel, marginPixel, marginPixel, paddingBottom);
                }
                else {
                    scrollView.setPadding(0, 0, 0, marginPixel);
                }
            }
        }));

        // The Tuple2 of the latest product and station list emits only after both have emitted at
        // least once. It goes with the selected-item stream to CommonObservableOps, which builds
        // the ContactUsInfo values every subscription below uses.
        final Observable<ContactUsInfo> contactUsInfoObservable = CommonObservableOps.getContactUsInfoObservable(Observable
                .combineLatest(productObs,
                        stationsObs,
                        new Func2<Product, List<Station>, Tuple2<Product, List<Station>>>() {

                            @Override
                            public Tuple2<Product, List<Station>> call(Product product, List<Station> stations) {
                                return new Tuple2<Product, List<Station>>(product, stations);
                            }
                        }),
                selectedItemHelper.getSelectedItemObservable());

        // Rebinds all views on each new ContactUsInfo, observed on the main thread because it
        // changes views.
        addSubscription(contactUsInfoObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<ContactUsInfo>() {

            @Override
            public void onNext(ContactUsInfo contactUsInfo) {


                // Picasso loads the logo URL asynchronously into the image view, so the image may
                // appear after the text labels.
                Picasso.get().load(contactUsInfo.getLogoUrlString())
                        .into(img_station_logo);
                lbl_product_station_name.setText(contactUsInfo.getName());
                lbl_product_station_desc.setText(contactUsInfo.getDesc());

                // Only a null URL hides the social button. The click handler further down calls
                // toString on this URL, so its safety depends on this same check.
                if(contactUsInfo.getFacebook() != null) {
                    btn_facebook.setVisibility(View.VISIBLE);
                }
                else {
                    btn_facebook.setVisibility(View.GONE);
                };

                Contact contact = contactUsInfo.getContact();

                // When the contact is null, the address and contact buttons are hidden, as the
                // button handlers read the contact.
                if(contact != null) {
                    // The address and its title show only for a non-empty address; a null or empty
                    // address hides both.
                    if(contact.getAddress() != null && !contact.getAddress().isEmpty()) {
                        lbl_address_title.setVisibility(View.VISIBLE);
                        lbl_address.setVisibility(View.VISIBLE);
                        lbl_address.setText(contactUsInfo.getContact().getAddress());
                    }
                    else {
                        lbl_address_title.setVisibility(View.GONE);
                        lbl_address.setVisibility(View.GONE);
                    }
                    
                    // The message button shows when either the SMS number or the messaging value
                    // is non-empty.
                    boolean hasTel = contact.getTel() != null && !contact.getTel().isEmpty();
                    boolean hasMessage = (contact.getSms() != null && !contact.getSms().isEmpty()) ||
                            (contact.getMessaging() != null && !contact.getMessaging().isEmpty());

                    if(hasTel) {
                        btn_contact_phone.setVisibility(View.VISIBLE);
                    }
                    else {
                        btn_contact_phone.setVisibility(View.GONE);
                    }

                    if(hasMessage) {
                        btn_contact_message.setVisibility(View.VISIBLE);
                    }
                    else {
                        btn_contact_message.setVisibility(View.GONE);
                    }

                    if(contact.getEmail() != null && !contact.getEmail().isEmpty()) {
                        btn_contact_email.setVisibility(View.VISIBLE);
                    }
                    else {
                        btn_contact_email.setVisibility(View.GONE);
                    }

                    // The website button checks only for null, unlike the string checks used for
                    // the other buttons.
                    if(contact.getWebsite() != null) {
                        btn_contact_website.setVisibility(View.VISIBLE);
                    }
                    else {
                        btn_contact_website.setVisibility(View.GONE);
                    }
                }
                else {
                    lbl_address_title.setVisibility(View.GONE);
                    lbl_address.setVisibility(View.GONE);
                    btn_contact_phone.setVisibility(View.GONE);
                    btn_contact_message.setVisibility(View.GONE);
                    btn_contact_email.setVisibility(View.GONE);
                    btn_contact_website.setVisibility(View.GONE);
                }

            }
        }));

        // Each contact button uses the same pattern: a click is merged with the latest
        // ContactUsInfo, the button's label is sent to the tracker, then the action runs. Here
        // ContactUsIntentHandler.email gets the contact's email address.
        addSubscription(ObservableOps.mergeLatestWithClickstream(emailButtonClicksObs, contactUsInfoObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<ContactUsInfo>(){

            @Override
            public void onNext(ContactUsInfo contactUsInfo) {
                tracker.trackContactUsButtonClick("Contact via Email");
                ContactUsIntentHandler.email(getActivity(), contactUsInfo.getContact().getEmail());
            }
        }));

        addSubscription(ObservableOps.mergeLatestWithClickstream(phoneButtonClicksObs, contactUsInfoObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<ContactUsInfo>(){

                    @Override
                    public void onNext(ContactUsInfo contactUsInfo) {
                        tracker.trackContactUsButtonClick("Contact via Phone");
                        // The contact's phone number is passed to ContactUsIntentHandler.call as
                        // it is.
                        ContactUsIntentHandler.call(getActivity(), contactUsInfo.getContact().getTel());
                    }
                }));

        addSubscription(ObservableOps.mergeLatestWithClickstream(messageBtnClickObs, contactUsInfoObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<ContactUsInfo>(){

                    @Override
                    public void onNext(ContactUsInfo contactUsInfo) {
                        tracker.trackContactUsButtonClick("Message");
                        Contact contact = contactUsInfo.getContact();
                        // Both the messaging value and the SMS number are passed, and either may
                        // be null or empty. Choosing between them is left to
                        // ContactUsIntentHandler.message.
                        ContactUsIntentHandler.message(getActivity(), contact.getMessaging(), contact.getSms());
                    }
                }));

        addSubscription(ObservableOps.mergeLatestWithClickstream(websiteButtonClicksObs, contactUsInfoObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<ContactUsInfo>(){

                    @Override
                    public void onNext(ContactUsInfo contactUsInfo) {
                        tracker.trackContactUsButtonClick("Website");
                        // The website opens inside the app in WebViewActivity, under the same
                        // selected_item extra key used for other in-app links.
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("selected_item", contactUsInfo.getContact().getWebsiteString() );
                        startActivity(intent);
                    }
                }));

        // combineLatest emits only after both the subject and the contact info have emitted. From
        // then on, each new ContactUsInfo that arrives while the latest flag is true sends another
        // detail-view event with its id and name.
        addSubscription(Observable.combineLatest(isTrackingSubject, contactUsInfoObservable,
                new PairUp<Boolean, ContactUsInfo>())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, ContactUsInfo>>(){

                    @Override
                    public void onNext(Tuple2<Boolean, ContactUsInfo> tuple) {

                        boolean isTracking = tuple.getA();
                        ContactUsInfo contactUsInfo = tuple.getB();
                        if(isTracking) {
                            tracker.trackContactUsDetailView(contactUsInfo.getId(), contactUsInfo.getName());
                        }
                    }
                }));

        addSubscription(ObservableOps.mergeLatestWithClickstream(facebookBtnClickObs, contactUsInfoObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<ContactUsInfo>(){

                    @Override
                    public void onNext(ContactUsInfo contactUsInfo) {

                        URL url = contactUsInfo.getFacebook();
                        // The page URL is appended to the deep-link prefix, so the native app can
                        // open the same page.
                        String facebookUrl = "fb://facewebmodal/f?href="+url.toString();
                        PackageManager pm = getContext().getPackageManager();

                        tracker.trackContactUsButtonClick("Facebook");

                        try {
                            // getPackageInfo serves only as a check that the package is installed.
                            // If it is, the deep link opens with ACTION_VIEW; if
                            // NameNotFoundException is thrown, the plain page URL opens in
                            // WebViewActivity instead.
                            PackageInfo info = pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                            startActivity(intent);

                        } catch (PackageManager.NameNotFoundException e) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("selected_item", url.toString() );
                            startActivity(intent);
                        }
                    }
                }));
    }

    /**
     * Acts only while the fragment is added, since getResources needs an attached fragment.
     * Becoming visible starts a tracking_delay-second timer unless one is pending, and becoming
     * hidden cancels a pending one. For example, with a delay of 3, hiding after 2 seconds cancels
     * the timer, so no true is emitted and nothing is tracked.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isAdded()) {
            if(isVisibleToUser) {
                // Observable.timer completes after its single emission, and its subscription then
                // reports unsubscribed, so a later visible hint can start a fresh timer.
                if (timer == null || timer.isUnsubscribed()) {
                    timer = Observable.timer(getResources().getInteger(R.integer.tracking_delay), TimeUnit.SECONDS)
                            .subscribe(new CrashlyticsLoggingSubscriber<Long>() {

                                @Override
                                public void onNext(Long aLong) {
                                    isTrackingSubject.onNext(true);
                                }
                            });
                }
            }
            else {
                if (timer != null && !timer.isUnsubscribed()) {
                    timer.unsubscribe();
                }
            }
        }
    }
}
