/*
 * Station holds one station's identity, branding, languages, live stream and contact as plain
 * fields behind getters. Most getters return the field as stored. The stream URL stays a string,
 * while the Facebook page is parsed into a URL on each call, giving null for an absent or
 * malformed value.
 */
package sg.vallavio.config.stations;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Image;
import sg.vallavio.config.contact.Contact;

/**
 * A radio station of the product, with its live stream.
 */
public class Station {
    private String id;
    private String name;
    private String description;
    private List<Image> logos;
    private Colours colours;
    private List<String> languages;
    /**
     * Kept unparsed; getStreamUrlString returns it as is, so checking it is left to whatever opens
     * the stream.
     */
    private String streamUrl;
    private StreamFormat streamFormat;
    private Contact contact;
    private String facebook;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Image> getLogos() {
        return logos;
    }

    public Colours getColours() {
        return colours;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getStreamUrlString() {
        return streamUrl;
    }

    public StreamFormat getStreamFormat() {
        return streamFormat;
    }

    /** The station's contact details, or null. */
    public Contact getContact() {
        return contact;
    }

    /** The Facebook page, or null when it is missing or malformed. */
    public URL getFacebook() {
        // Returns early for an absent page without building a URL.
        if (facebook == null) {
            return null;
        }
        try {
            // A value the URL constructor rejects falls to the catch below and also yields null.
            return new URL(facebook);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
