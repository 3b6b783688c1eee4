/*
 * Holds one Ad element and the creatives parsed from it, and exposes them in the shapes that
 * SimpleAd and CompositeAd consume. buildAdInfo turns the first entry of creatives into a Linear,
 * and getAdVariants turns every entry of nonLinearCreatives into a NonLinear. The text getters
 * read AdSystem, AdTitle and Extensions straight from the stored element. Many methods are
 * defaults that log and return null, -1 or an empty value for subclasses to override. The creative
 * lists start empty, and nothing in this class adds to them.
 */
package com.obleno.sdk.vast;

import com.obleno.sdk.config.Counters;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.core.misc.Placeholder;
import com.obleno.sdk.vast.creative.Vast2NonLinearAds;
import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.vast.ad.model.Linear;
import com.obleno.sdk.vast.ad.model.NonLinear;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.util.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BaseAd {
    private static final String LOG_TAG;
    /**
     * Taken from the element's id attribute, or "-" when that attribute is missing or empty; stays
     * null if the element itself is null.
     */
    protected String id;
    protected int duration;
    /**
     * buildAdInfo casts the first entry to ExtendedCreative, so that entry must be one.
     */
    protected ArrayList<AdCreative> creatives;
    protected ArrayList<Tracker> impressionTrackers;
    protected ArrayList<Tracker> errorTrackers;
    protected InteractiveEventList trackingInfo;
    /**
     * getAdVariants casts every entry to MediaCreative.
     */
    protected ArrayList<AdCreative> nonLinearCreatives;
    protected ArrayList<CompanionAd> companionAds;
    protected Element adElement;
    protected String adContext;

    public BaseAd(Element adElement) {
        this.creatives = new ArrayList<>();
        this.nonLinearCreatives = new ArrayList<>();
        this.companionAds = new ArrayList<>();
        this.adElement = adElement;
        if (adElement != null) {
            final String attribute = adElement.getAttribute("id");
            // Example: an Ad element with no id gives id "-", while id="7" gives "7".
            if (attribute == null || attribute.equals("")) {
                this.id = "-";
            }
            else {
                this.id = attribute;
            }
        }
        else {
            Logger.debug(LogChannel.ERRORS, LOG_TAG, "adXml is null");
        }
    }
    
    /**
     * Returns a fresh empty list on each call, so merging it adds nothing from this side.
     */
    public static ArrayList<Tracker> getExternalTagImpressions() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "External tag impression requested from an ad (VAST) which is not implementing it");
        return new ArrayList<>();
    }

    public static String getDefaultString() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "265 Override!");
        return null;
    }

    /**
     * Returns the live list rather than a copy, so SimpleAd's creative shares it with this ad.
     */
    public ArrayList<CompanionAd> getCompanionAds() {
        return this.companionAds;
    }

    /**
     * Returns null when there are no creatives. Otherwise only the first creative is read, and its
     * click-through URLs, click trackers, custom clicks, duration and tracking events are copied
     * by reference onto a new Linear. CompositeAd.mergeAd then appends these lists to a child's
     * Linear.
     */
    public final Linear buildAdInfo(final Placeholder placeholder) {
        if (this.creatives.size() > 0) {
            final Linear adInfo = new Linear();
            final ExtendedCreative extendedCreative = (ExtendedCreative) this.creatives.get(0);
            // The creative's media files replace mediaFiles only when the list is non-empty; otherwise
            // mediaFiles keeps what Linear's constructor set.
            if (extendedCreative.getMediaFiles() != null && extendedCreative.getMediaFiles().size() > 0) {
                adInfo.mediaFiles = extendedCreative.getMediaFiles();
            }
            extendedCreative.getAdParameters();
            adInfo.clickThroughUrls = extendedCreative.getClickThroughUrls();
            adInfo.clickTrackers = extendedCreative.getClickTrackings();
            adInfo.customClickTrackers = extendedCreative.getCustomClicks();
            adInfo.duration = extendedCreative.getDuration();
            AdCreative.getSessionId();
            adInfo.trackingEvents = extendedCreative.getTrackingEvents();
            AdCreative.getZone();
            AdCreative.getVisitorCookie();
            return adInfo;
        }
        return null;
    }
    
    /**
     * The default returns null. CompositeAd.initBase takes this value as the wrapper URL to fetch,
     * so a wrapper needs an override here.
     */
    public String getMediaUrl() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "279 Override!");
        return null;
    }
    
    /**
     * Returns null when nonLinearCreatives is empty; otherwise one NonLinear per entry, in list order, and
     * every entry must be a MediaCreative.
     */
    public final ArrayList<NonLinear> getAdVariants(final Placeholder placeholder) {
        ArrayList<AdCreative> selected = null;
        if (this.nonLinearCreatives.size() > 0) {
            selected = this.nonLinearCreatives;
            // Never taken: the list is known to be non-empty at this point.
            if (selected.size() == 0) {
                int best = 0;
                int bestScore = 100000;
                if (this instanceof Vast2NonLinearAds) {
                    for (int j = 0; j < this.nonLinearCreatives.size(); ++j) {
                        final int score = ((MediaCreative)this.nonLinearCreatives.get(j)).getNonLinearAd().duration - Math.round(Counters.count / 5);
                        if (score < bestScore && score > 0) {
                            bestScore = score;
                            best = j;
                        }
                    }
                }
                selected = new ArrayList<>();
                selected.add(this.nonLinearCreatives.get(best));
            }
            final ArrayList<NonLinear> list = new ArrayList<>();
            // Each variant takes its trackingEvents from getCustomTrackings rather than
            // getTrackingEvents, and its click data and duration from the same creative.
            for (int i = 0; i < selected.size(); ++i) {
                final NonLinear variant = new NonLinear();
                ((MediaCreative)selected.get(i)).getAdParameters();
                variant.clickThroughUrls = ((MediaCreative)selected.get(i)).getClickThroughUrls();
                variant.clickTrackers = ((MediaCreative)selected.get(i)).getClickTrackings();
                variant.customClickTrackers = ((MediaCreative)selected.get(i)).getCustomClicks();
                variant.duration = ((MediaCreative)selected.get(i)).getDuration();
                AdCreative.getSessionId();
                variant.trackingEvents = ((MediaCreative)selected.get(i)).getCustomTrackings();
                AdCreative.getZone();
                AdCreative.getVisitorCookie();
                ((MediaCreative)selected.get(i)).getNonLinearAd();
                // The resource URL becomes resourceUrl, and CompositeAd.mergeAd uses that
                // value to decide whether a variant is added as an icon.
                variant.resourceUrl = ((MediaCreative)selected.get(i)).getResourceUrl();
                ((MediaCreative)selected.get(i)).getClickThroughUrl();
                ((MediaCreative)selected.get(i)).getClickThroughUrl();
                if (((MediaCreative)selected.get(i)).getResourceUrl() != null) {
                    ((MediaCreative)selected.get(i)).getNonLinearAd();
                }
                list.add(variant);
            }
            return list;
        }
        return null;
    }

    public ArrayList<Tracker> getImpressionTrackers() {
        throw null;
    }
    
    public ArrayList<Tracker> getErrorTrackers() {
        throw null;
    }
    
    public InteractiveEventList getTrackingInfo() {
        throw null;
    }
    
    /**
     * getNonEmptyTagText serves only as the presence check. The value returned is the full text of
     * the first AdSystem element found at any depth, or null if there is none.
     */
    public final String getAdSystem() {
        final String textContent = XmlUtils.getNonEmptyTagText(this.adElement, "AdSystem");
        if (textContent != null && StringUtils.hasText(textContent)) {
            return this.adElement.getElementsByTagName("AdSystem").item(0).getTextContent();
        }
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "There is no AdSystem!");
        return null;
    }
    
    /**
     * Follows the same pattern as getAdSystem, applied to the AdTitle element.
     */
    public final String getAdTitle() {
        final String textContent = XmlUtils.getNonEmptyTagText(this.adElement, "AdTitle");
        if (textContent != null && StringUtils.hasText(textContent)) {
            return this.adElement.getElementsByTagName("AdTitle").item(0).getTextContent();
        }
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "There is no AdSystem!");
        return null;
    }
    
    /**
     * The default is -1. CompositeAd.mergeAd uses this value when a child creative's duration is
     * zero or less, so a wrapper without an override leaves -1 there.
     */
    public int getMaxNonLinearDuration() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
        return -1;
    }
    
    /**
     * Returns null when the element has no Extensions descendant; otherwise returns the Extension
     * elements found through XmlUtils.getTagElements.
     */
    public final NodeList getExtensions() {
        if (this.adElement.getElementsByTagName("Extensions") != null && this.adElement.getElementsByTagName("Extensions").getLength() > 0) {
            return XmlUtils.getTagElements((Element)this.adElement.getElementsByTagName("Extensions").item(1), "Extension", true);
        }
        return null;
    }

    /**
     * The defaults are an empty context and a position of -1; SimpleAd copies both into each
     * creative.
     */
    public String getAdContext() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "286 Override!");
        return "";
    }

    public int getPosition() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "286 Override!");
        return -1;
    }
    
    public final String getId() {
        return this.id;
    }

    static {
        LOG_TAG = "b";
    }
}
