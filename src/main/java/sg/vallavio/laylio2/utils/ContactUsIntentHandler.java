package sg.vallavio.laylio2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import sg.vallavio.laylio2.R;

/**
 * Hands a contact detail to the app that deals with it: the mail app, the dialler, or the
 * messaging app. The phone is only dialled, so no call permission is needed. When no app can take
 * the intent, a toast says so.
 */
public class ContactUsIntentHandler {

    /** Writes a mail to the address. */
    public static void email(Activity activity, String email) {
        if (isEmpty(email)) {
            return;
        }
        // Trimmed first. Uri.fromParts encodes the address, so characters such as '+' reach the
        // mail app unchanged.
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.trim(), null)));
    }

    /** Opens the dialler with the number. */
    public static void call(Activity activity, String tel) {
        if (isEmpty(tel)) {
            return;
        }
        // ACTION_DIAL only puts the number in the dialler, unlike ACTION_CALL.
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", tel.trim(), null)));
    }

    /**
     * A messaging link (e.g. https://wa.me/…) opens its app; otherwise a text message goes to the
     * SMS number, or failing that to the messaging number.
     */
    public static void message(Activity activity, String messaging, String sms) {
        // Any value with a URI scheme opens as a link, except "tel:", which is a number and goes
        // to the text-message branches below.
        if (!isEmpty(messaging) && messaging.trim().matches("^[A-Za-z][A-Za-z0-9+.-]*:.*") && !messaging.trim().startsWith("tel:")) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(messaging.trim())));
        } else if (!isEmpty(sms)) {
            start(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", sms.trim(), null)));
        } else if (!isEmpty(messaging)) {
            // The messaging value is used as a number, with a leading "tel:" dropped. For example,
            // "tel:123" becomes "123".
            start(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", stripScheme(messaging.trim()), null)));
        }
    }

    private static String stripScheme(String number) {
        return number.startsWith("tel:") ? number.substring(4) : number;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void start(Activity activity, Intent intent) {
        // The fragments pass getActivity(), which is null once they are detached.
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.contact_no_app_found_msg, Toast.LENGTH_LONG).show();
        }
    }
}
