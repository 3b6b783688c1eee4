/*
 * Reads a non-linear creative from its VAST element. The constructor picks the first resource tag
 * with text, trying StaticResource, IFrameResource and HTMLResource in that order, and keeps that
 * text as the resource URL. It also replaces the given ad id with the AdID attribute of the
 * element's grandparent. getNonLinearAd fills an Icon model from the element's attributes once and
 * returns that same model afterwards, and tracking events follow the same lazy merge as the other
 * creatives.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.vast.MediaCreative;
import com.obleno.sdk.vast.ad.model.Icon;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Class representing a <code>&lt;NonLinear&gt;</code> element in VAST.
 */
public final class NonLinearCreative extends MediaCreative {

    /**
     * Set only in the constructor; stays null when no resource tag has text or when the local-name
     * check fails.
     */
    private String resourceUrl;
    /**
     * Model storing the non-linear specific settings.
     */
    private Icon settings;


    /**
     * Creates a new <code>NonLinearCreative</code> instance.
     *
     * @param element  The <code>&lt;NonLinear&gt;</code> <code>Element</code>.
     * @param adId     The parent <code>Ad</code> identifier.
     * @param creativeElement The enclosing creative <code>Element</code>.
     */
    public NonLinearCreative(Element element, String adId, Element creativeElement) {
        this.element = element;
        this.adId = adId;
        this.creativeElement = creativeElement;

        // When getLocalName is null, or names a different tag, the resource search is skipped
        // entirely.
        if (element.getLocalName() != null && element.getLocalName().equalsIgnoreCase("NonLinear")) {

            ArrayList<CompanionAd.ResourceType> resourceTypes = new ArrayList<>();
            resourceTypes.add(CompanionAd.ResourceType.STATIC_RESOURCE);
            resourceTypes.add(CompanionAd.ResourceType.IFRAME_RESOURCE);
            resourceTypes.add(CompanionAd.ResourceType.HTML_RESOURCE);

            // The search order decides the winner: an element holding both IFrameResource and
            // HTMLResource yields the IFrameResource text.
            for (int i = 0; i < resourceTypes.size(); i++) {
                CompanionAd.ResourceType type = resourceTypes.get(i);

                resourceUrl = XmlUtils.getTagText(this.element, type.tagName);
                // Only null is rejected here, whereas CompanionAd also rejects empty text before
                // accepting a resource.
                if (resourceUrl != null) {

                    if (type == CompanionAd.ResourceType.STATIC_RESOURCE) {
                        // The Icon is created early for static resources, and getNonLinearAd then
                        // fills this instance instead of making a new one.
                        settings = new Icon();
                        XmlUtils.getAttributeValue((Element) this.element.getElementsByTagName("StaticResource").item(0),
                                "creativeType", true);
                    }
                    break;
                }
            }
        }

        // This overwrites the adId given to the constructor with the AdID attribute read two
        // levels up.
        this.adId = XmlUtils.getAttributeValue((Element) element.getParentNode().getParentNode(), "AdID");
        XmlUtils.getAttributeValue((Element) element.getParentNode().getParentNode(), "sequence");
        XmlUtils.getAttributeValue((Element) element.getParentNode().getParentNode(), "id");
    }

    @Override
    public final HashMap<String, Object> getTrackingEvents() {
        if (this.trackingEvents == null) {
            HashMap<String, Object> trackingEventsMap = InlineAd.getTrackingEvents(this.element);
            this.trackingEvents = trackingEventsMap;
            mergeCustomTrackingEvents(trackingEventsMap);
            this.trackingEvents = trackingEventsMap;
        }
        return this.trackingEvents;
    }

    @Override
    public final String getClickThroughUrl() {
        // The text is returned raw, without the StringUtils.normalize step that CompanionAd
        // applies to its click-through.
        return XmlUtils.getTagText(this.element, "NonLinearClickThrough");
    }

    /**
     * Gets the settings model, filled once from the element's attributes.
     *
     * @return The non-linear ad settings
     */
    @Override
    public final Icon getNonLinearAd() {
        if (this.settings == null) {
            this.settings = new Icon();
        }

        // The failed flag is set once the fill completes, so every later call returns the model
        // without re-reading attributes.
        if (!settings.failed) {
            settings.resourceUrl = XmlUtils.getAttributeValue(this.element, "apiFramework");
            settings.width = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "width", true));
            settings.height = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "height", true));
            settings.fallbackAllowed = !"false".equals(XmlUtils.getAttributeValue(this.element, "maintainAspectRatio"));
            settings.required = !"false".equals(XmlUtils.getAttributeValue(this.element, "scalable"));
            // expandedHeight lands in yPosition, expandedWidth in xPosition and the id in program;
            // maintainAspectRatio
            // and scalable default to true unless exactly "false".
            settings.yPosition = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "expandedHeight"));
            settings.xPosition = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(this.element, "expandedWidth"));
            // The minSuggestedDuration attribute is parsed with the same parseDuration used for
            // linear Duration text.
            settings.duration = StringUtils.parseDuration(XmlUtils.getAttributeValue(this.element, "minSuggestedDuration"));
            settings.program = XmlUtils.getAttributeValue(this.element, "id");
            settings.failed = true;
        }

        return settings;
    }

    @Override
    public final String getResourceUrl() {
        return resourceUrl;
    }
}
