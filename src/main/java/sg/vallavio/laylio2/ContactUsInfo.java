package sg.vallavio.laylio2;

import java.net.URL;

import sg.vallavio.config.contact.Contact;

/**
 * What the contact page shows for the selected station, or for the product when no station is
 * selected. Any part but the id may be null.
 */
public class ContactUsInfo {
    /**
     * All fields are final and set once in the constructor.
     */
    private final String id;
    private final String name;
    private final String desc;
    private final String logoUrlString;
    private final URL facebook;
    private final Contact contact;

    /**
     * Values are stored as given and none is checked, so callers null-check every part but the id.
     */
    public ContactUsInfo(String id, String name, String desc, String logoUrlString, URL facebook, Contact contact) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.logoUrlString = logoUrlString;
        this.facebook = facebook;
        this.contact = contact;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogoUrlString() {
        return logoUrlString;
    }

    public URL getFacebook() {
        return facebook;
    }

    public Contact getContact() {
        return contact;
    }
}
