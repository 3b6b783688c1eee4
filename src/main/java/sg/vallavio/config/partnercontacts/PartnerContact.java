/*
 * PartnerContact holds a partner's id, titles, description, images and contact as plain fields,
 * each exposed by a getter with no conversion or checks.
 */
package sg.vallavio.config.partnercontacts;

import java.util.List;

import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;
import sg.vallavio.config.contact.Contact;

/**
 * A partner of the product or station, with its contact data.
 */
public class PartnerContact implements RadioactiveContentObject {
    private String id;
    private String title;
    private String name;
    private String description;
    private List<Image> images;
    /**
     * Returned by reference, so callers share this object and any change they make to it.
     */
    private Contact contact;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Image> getImages() {
        return images;
    }

    public Contact getContact() {
        return contact;
    }
}
