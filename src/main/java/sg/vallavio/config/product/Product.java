package sg.vallavio.config.product;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Image;
import sg.vallavio.config.contact.Contact;

/**
 * The app's product: its branding, privacy policy and the content types it shows.
 */
public class Product {
    private String id;
    private String privacyPolicy;
    private List<Image> backgroundImages;
    private List<Image> logos;
    private Colours colours;
    private List<String> tags;
    /**
     * Content type names; null means no type is enabled, as isContentEnabled shows.
     */
    private List<String> enabledContent;
    /**
     * Stays 0 when absent, which means every version is supported.
     */
    private int minimumSupportedVersionCode;
    private String name;
    private String description;
    private Contact contact;
    /**
     * Kept as text; getFacebook parses it on every call.
     */
    private String facebook;

    public String getId() {
        return id;
    }

    /** The privacy policy URL as stored, or null when the product has none. */
    public String getPrivacyPolicyString() {
        return privacyPolicy;
    }

    public List<Image> getBackgroundImages() {
        return backgroundImages;
    }

    public List<Image> getLogos() {
        return logos;
    }

    public Colours getColours() {
        return colours;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * The lowest app version code the product still supports; an installed app below it is asked
     * to update. 0 (or absent) when every version is supported.
     */
    public int getMinimumSupportedVersionCode() {
        return minimumSupportedVersionCode;
    }

    /**
     * Whether the content type (e.g. "feeds", "photoalbums", "audioplaylists") is enabled. False
     * when the product lists none.
     */
    public boolean isContentEnabled(String contentType) {
        // The null check makes a product without the list enable nothing instead of throwing.
        return enabledContent != null && enabledContent.contains(contentType);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The product's contact details, or null. */
    public Contact getContact() {
        return contact;
    }

    /** The Facebook page, or null when it is missing or malformed. */
    public URL getFacebook() {
        if (facebook == null) {
            return null;
        }
        try {
            // A new URL is built per call, so a malformed value yields null rather than an
            // exception reaching the caller.
            return new URL(facebook);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
