/*
 * Shows one partner contact's logo, name, description and contact buttons, and turns button taps
 * into email, call, message or web-view actions. onAttach creates the tracker, onCreate reads the
 * item id, title and image flag from the arguments, and onCreateView binds the views. onResume
 * then loads all partner contacts from the content provider, picks the one for this item, fills
 * the screen from it, and pairs each button's clicks with that contact. The click streams need the
 * buttons from onCreateView, so initViewObs runs inside onResume, after the views exist.
 */
package sg.vallavio.laylio2.contentFragments.partnercontacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.config.Image;
import sg.vallavio.config.contact.Contact;
import sg.vallavio.config.listeners.PartnerContactsObservable;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ContactUsIntentHandler;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.laylio2.webview.WebViewActivity;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

public class PartnerContactDetailFragment extends FragmentWithSubscriptions  {

  private TextView partnerContactName_lbl;
  private TextView partnerContactDesc_lbl;
  private ImageView logoImg;
  private Button contact_email_btn;
  private Button contact_phone_btn;
  private Button contact_message_btn;
  private Button contact_website_btn;
  private Subscription timer;
  private String itemId;
  private Button facebook_btn;
  private TextView addressTitle_lbl;
  private TextView address_lbl;
  private String itemName;
  private AbstractTracker tracker;
  private boolean isShowImage;
  private View contactUsContainer;

  /**
   * Click streams for the four contact buttons, delivered on the main thread; they are built by
   * initViewObs.
   */
  private Observable<View> emailButtonClicksObs;
  private Observable<View> phoneButtonClicksObs;
  private Observable<View> messageBtnClickObs;
  private Observable<View> websiteButtonClicksObs;

  /**
   * Must run after onCreateView, since it reads the button fields set there.
   */
  private void initViewObs(){

    emailButtonClicksObs = ObservableOps.clicks(contact_email_btn)
        .observeOn(AndroidSchedulers.mainThread());
    phoneButtonClicksObs = ObservableOps.clicks(contact_phone_btn)
        .observeOn(AndroidSchedulers.mainThread());
    websiteButtonClicksObs = ObservableOps.clicks(contact_website_btn)
        .observeOn(AndroidSchedulers.mainThread());
    messageBtnClickObs = ObservableOps.clicks(contact_message_btn)
        .observeOn(AndroidSchedulers.mainThread());
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    tracker = new TrackerFactory().getTracker(context);
  }

  public PartnerContactDetailFragment() {}

  /**
   * Without arguments, itemId and itemName stay null and isShowImage stays false.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      itemId = getArguments().getString("selected_item");
      // The title is read from the selected_photo_album_title key and is used only as the name
      // sent to the tracker.
      itemName = getArguments().getString("selected_photo_album_title");
      isShowImage = getArguments().getBoolean("is_show_image");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.contact_us_layout, container, false);
    logoImg = view.findViewById(R.id.contact_us_product_station_logo);
    partnerContactName_lbl =
        view.findViewById(R.id.contact_us_product_station_name);
    partnerContactDesc_lbl =
        view.findViewById(R.id.contact_us_product_station_description);

    contact_email_btn = view.findViewById(R.id.contact_email_btn);
    contact_phone_btn = view.findViewById(R.id.contact_phone_btn);
    contact_website_btn = view.findViewById(R.id.contact_website_btn);
    contact_message_btn = view.findViewById(R.id.contact_message_btn);
    facebook_btn = view.findViewById(R.id.facebook_page_btn);
    addressTitle_lbl = view.findViewById(R.id.address_lbl);
    address_lbl = view.findViewById(R.id.contact_address_label);
    contactUsContainer = view.findViewById(R.id.contact_us_container);

    return view;
  }

  @Override public void onResume() {
    super.onResume();

    // The partner detail view is tracked only when the logo is hidden.
    if (isShowImage) {
      logoImg.setVisibility(View.VISIBLE);
    }else{
      logoImg.setVisibility(View.GONE);
      tracker.trackPartnerContactDetailView(itemName);
    }

    // The address and Facebook controls from the shared contact layout are always hidden on this
    // screen.
    addressTitle_lbl.setVisibility(View.GONE);
    address_lbl.setVisibility(View.GONE);
    facebook_btn.setVisibility(View.GONE);


    // 24 dp is converted to pixels for the current screen density, so the padding keeps the same
    // physical size on any display.
    int padding = DisplayUnitConverter.convertDpToPixel(24, getContext());
    contactUsContainer.setPadding(padding, padding, padding, padding);

    initViewObs();

    Observable<Map<String, List<PartnerContact>>> partnerContactsObservable =
        new PartnerContactsObservable(this.getString(R.string.contentprovider_authority)).create(
            getContext(), LoaderManager.getInstance(PartnerContactDetailFragment.this));

    // The device language is appended to the item id to form the map key; with id 42 and language
    // en, the key is "42en".
    final String language = Locale.getDefault().getLanguage();

    final Observable<PartnerContact> partnerContactObs = partnerContactsObservable.map(
        new Func1<Map<String, List<PartnerContact>>, PartnerContact>() {
          @Override public PartnerContact call(Map<String, List<PartnerContact>> listMap) {

            final String id = itemId + language;
            // When that key exists, its first contact is used, or null if its list is null or
            // empty, with no further search. Otherwise every list is scanned and the first contact
            // whose id equals itemId is returned.
            if (listMap.containsKey(id)) {
              if (listMap.get(id) != null && !listMap.get(id).isEmpty()) {
                return listMap.get(id).get(0);
              } else {
                return null;
              }
            } else {
              for (String key : listMap.keySet()) {
                for (PartnerContact partnerContact : listMap.get(key)) {
                  if (partnerContact.getId().equals(itemId)) {
                    return partnerContact;
                  }
                }
              }
            }
            return null;

          }
        }).filter(new NonNullFilter()).first();

    addSubscription(partnerContactObs.subscribe(new CrashlyticsLoggingSubscriber<PartnerContact>() {

      @Override public void onNext(final PartnerContact partnerContact) {




        ImageFinder imageFinder = new ImageFinder(partnerContact.getImages());
        // Asks the finder for the image from the contact's images that suits a 750 by 422 size,
        // then lets Picasso load it into the logo view.
        Image image = imageFinder.findImage(750, 422);
        Picasso.get().load(image.getUrlString()).into(logoImg);

        final String name = partnerContact.getName();
        final String description = partnerContact.getDescription();
        partnerContactName_lbl.setText(name);
        partnerContactDesc_lbl.setText(description);

        Contact contact = partnerContact.getContact();
        // With no Contact object, every button keeps the visibility set in the layout.
        if (contact != null) {
          final boolean hasPhone =
              contact.getTel() != null && !contact.getTel().isEmpty();
          // The message button shows if either an SMS number or a messaging address is present.
          final boolean hasMessaging =
              (contact.getSms() != null && !contact.getSms().isEmpty()
                  || (contact.getMessaging() != null && !contact.getMessaging().isEmpty()));
          if (hasPhone) {
            contact_phone_btn.setVisibility(View.VISIBLE);
          } else {
            contact_phone_btn.setVisibility(View.GONE);
          }
          if (hasMessaging) {
            contact_message_btn.setVisibility(View.VISIBLE);
          } else {
            contact_message_btn.setVisibility(View.GONE);
          }
          if (contact.getEmail() != null && !contact.getEmail().isEmpty()) {
            contact_email_btn.setVisibility(View.VISIBLE);
          } else {
            contact_email_btn.setVisibility(View.GONE);
          }
          // The website button checks only for null, while the other buttons also need a non-empty
          // value.
          if (contact.getWebsite() != null) {
            contact_website_btn.setVisibility(View.VISIBLE);
          } else {
            contact_website_btn.setVisibility(View.GONE);
          }
        }
      }
    }));


    // Each click is combined with partnerContactObs, so the handler receives the loaded contact
    // and acts on its details.
    addSubscription(ObservableOps.mergeLatestWithClickstream(emailButtonClicksObs, partnerContactObs)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<PartnerContact>() {

          @Override public void onNext(PartnerContact partnerContact) {
            ContactUsIntentHandler.email(PartnerContactDetailFragment.this.getActivity(), partnerContact.getContact().getEmail());
            tracker.trackPartnerContactButtonClick("Email", itemName);
          }
        }));


    addSubscription(ObservableOps.mergeLatestWithClickstream(phoneButtonClicksObs, partnerContactObs)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<PartnerContact>() {

          @Override public void onNext(PartnerContact partnerContact) {
            ContactUsIntentHandler.call(PartnerContactDetailFragment.this.getActivity(), partnerContact.getContact().getTel());
            tracker.trackPartnerContactButtonClick("Phone", itemName);

          }
        }));


    addSubscription(ObservableOps.mergeLatestWithClickstream(messageBtnClickObs, partnerContactObs)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<PartnerContact>() {

          @Override public void onNext(PartnerContact partnerContact) {
            // Both the messaging value and the SMS number are passed, and ContactUsIntentHandler
            // decides which one to use.
            ContactUsIntentHandler.message(PartnerContactDetailFragment.this.getActivity(), partnerContact.getContact().getMessaging(), partnerContact.getContact().getSms());
            tracker.trackPartnerContactButtonClick("Message", itemName);

          }
        }));

    addSubscription(ObservableOps.mergeLatestWithClickstream(websiteButtonClicksObs, partnerContactObs)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<PartnerContact>() {

          @Override public void onNext(PartnerContact partnerContact) {
            tracker.trackPartnerContactButtonClick("Web", itemName);

            // The website string is passed to WebViewActivity under the selected_item extra.
            Intent i = new Intent(getContext(), WebViewActivity.class);
            i.putExtra("selected_item", partnerContact.getContact()
                .getWebsiteString());
            PartnerContactDetailFragment.this.startActivity(i);
          }
        }));
  }














}
