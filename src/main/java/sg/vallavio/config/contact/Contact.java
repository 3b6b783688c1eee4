package sg.vallavio.config.contact;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Ways to reach a product, station or partner. Any part may be null.
 */
public class Contact {
    /**
     * Free text; tel, sms and email are not validated here.
     */
    private String address;
    private String tel;
    private String sms;
    private String messaging;
    private String email;
    /**
     * Kept as a string, so getWebsiteString still returns text that does not parse.
     */
    private String website;

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getSms() {
        return sms;
    }

    public String getMessaging() {
        return messaging;
    }

    public String getEmail() {
        return email;
    }

    /** The website, or null when it is missing or malformed. */
    public URL getWebsite() {
        if (website == null) {
            return null;
        }
        try {
            return new URL(website);
        } catch (MalformedURLException e) {
            // Malformed text gives null instead of throwing.
            return null;
        }
    }

    public String getWebsiteString() {
        return website;
    }
}
