package com.obleno.sdk.vast.creative;

import com.obleno.sdk.vast.AdCreative;
import com.obleno.sdk.util.XmlUtils;
import com.obleno.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Class representing a <code>&lt;Companion&gt;</code> element in VAST.
 */
public final class CompanionAd extends AdCreative {

    /**
     * Model storing the companion specific settings.
     */
    private com.obleno.sdk.vast.ad.model.CompanionAd settings;

    public String resourceText;

    /**
     * Creates a new <code>CompanionAd</code> instance.
     *
     * @param element  The <code>&lt;Companion&gt;</code> <code>Element</code>.
     * @param adId The parent <code>Ad</code> identifier.
     * @param creativeElement The enclosing creative <code>Element</code>.
     */
    public CompanionAd(Element element, String adId, Element creativeElement) {
        // The element and both ids are stored first because the resource scan below reads
        // this.element.
        this.element = element;
        this.adId = adId;
        this.creativeElement = creativeElement;
        // Probe order is HTML, static, then iframe; the first resource tag with non-empty text
        // wins, so a companion carrying several resource kinds is typed by the earliest in this
        // list.
        ArrayList<ResourceType> resourceTypes = new ArrayList<>();
        resourceTypes.add(ResourceType.HTML_RESOURCE);
        resourceTypes.add(ResourceType.STATIC_RESOURCE);
        resourceTypes.add(ResourceType.IFRAME_RESOURCE);

        // Assumes the Companion element sits two levels below the creative-level element; a
        // shallower tree fails the cast or hits a null parent.
        Element wrapperElement = (Element) this.element.getParentNode()
                .getParentNode();

        for (int i = 0; i < resourceTypes.size(); i++) {

            ResourceType type = resourceTypes.get(i);
            // resourceText is overwritten on every pass, so after the loop it holds the normalized
            // text of the matched type, or of IFRAME_RESOURCE when none matched.
            resourceText = StringUtils.normalize(XmlUtils.getTagText(this.element, type.tagName));
            // A missing tag and an empty tag are both skipped, so mediaFile stays unset and
            // getResourceType returns null when no resource has text.
            if (XmlUtils.getTagText(this.element, type.tagName) != null && !XmlUtils.getTagText(this.element, type.tagName).equals("")) {
                mediaFile = type;

                // Only a static resource creates settings here; for other types settings stays
                // null until getResourceSettings builds it.
                if (type == ResourceType.STATIC_RESOURCE) {
                    // fill settings model
                    (settings = new com.obleno.sdk.vast.ad.model.CompanionAd()).creativeType = XmlUtils.getAttributeValue((Element) this.element.getElementsByTagName(type.tagName)
                            .item(0), "creativeType", true);
                }
                break;
            }
        }

        // Replaces the adId passed in with the id attribute found three levels above
        // wrapperElement, so the tree must be at least that deep.
        this.adId = XmlUtils.getAttributeValue((Element) wrapperElement.getParentNode().getParentNode().getParentNode(), "id");
        XmlUtils.getAttributeValue(wrapperElement, "sequence");
        XmlUtils.getAttributeValue(wrapperElement, "id", true);
    }

    @Override
    public final HashMap<String, Object> getTrackingEvents() {
        // Built once and cached; later calls return the same map, custom events included.
        if (this.trackingEvents == null) {
            HashMap<String, Object> trackingEventsMap = InlineAd.getTrackingEvents(this.element);
            this.trackingEvents = trackingEventsMap;
            mergeCustomTrackingEvents(trackingEventsMap);
            this.trackingEvents = trackingEventsMap;
        }
        return this.trackingEvents;
    }

    /**
     * Gets the kind of resource provided as companion ad.
     *
     * One of the <code>ResourceType</code>(s): IFRAME_RESOURCE, STATIC_RESOURCE or HTML_RESOURCE.
     *
     * @return The type of companion ad resource.
     */
    public final ResourceType getResourceType() {
        return this.mediaFile;
    }

    /**
     * Gets the the url to open if user clicks on the companion ad.
     *
     * @return The url to follow when clicking the companion ad.
     */
    public final String getCompanionClickThrough() {
        return StringUtils.normalize(XmlUtils.getTagText(this.element, "CompanionClickThrough"));
    }

    /**
     * Gets the settings model, filled from the companion element's attributes.
     *
     * @return The companion ad settings
     */
    public final com.obleno.sdk.vast.ad.model.CompanionAd getResourceSettings() {
        // Unlike the mediaFile, settings is refilled from attributes on every call, overwriting
        // any creativeType-only instance with the remaining fields.
        if (this.settings == null) {
            this.settings = new com.obleno.sdk.vast.ad.model.CompanionAd();
        }

        settings.resourceUrl = XmlUtils.getAttributeValue(this.element, "apiFramework");
        settings.width = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "width", true));
        settings.height = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "height", true));
        // expandedHeight is stored in duration and expandedWidth in bitrate; callers reading those
        // fields get these attribute values.
        settings.duration = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "expandedHeight"));
        settings.bitrate = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "expandedWidth"));

        return settings;
    }

    /**
     * ResourceTypes supported in VAST Companion elements.
     */
    public enum ResourceType {
        STATIC_RESOURCE("StaticResource"),
        HTML_RESOURCE("HTMLResource"),
        IFRAME_RESOURCE("IFrameResource");

        String tagName;

        /**
         * Creates a new <code>ResourceType</code> identified by the given <code>String</code>.
         *
         * @param desc The tag name for a known <code>ResourceType</code>.
         */
        ResourceType(String desc) {
            this.tagName = desc;
        }

        /**
         * Gets the <code>ResourceType</code> for the given content type.
         *
         * @param contentType The internet media type for a resource type.
         * @return The matching <code>ResourceType</code>.
         */
        public static ResourceType forContent(String contentType) {

            // Checked in this order, so a content type containing both "image" and "html" maps to
            // STATIC_RESOURCE. Throws on null; returns null when nothing matches.
            if (contentType.contains("image"))
                return ResourceType.STATIC_RESOURCE;
            if (contentType.contains("html"))
                return ResourceType.HTML_RESOURCE;
            if (contentType.contains("iframe"))
                return ResourceType.IFRAME_RESOURCE;

            return null;
        }
    }
}
