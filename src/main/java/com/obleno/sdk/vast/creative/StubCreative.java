/*
 * Wraps a creative element whose only click data is the ClickTracking list, plus the usual
 * tracking events. Each getter creates its list or map on first call and caches it in a field, so
 * later calls return the same instance. The click-through and custom-click getters never read the
 * XML and always return their cached empty lists. Because the lists themselves are returned,
 * anything a caller adds to them stays visible on later calls.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.vast.ExtendedCreative;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.vast.tracking.VastClickTracker;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gives no click-through URLs or custom clicks, only ClickTracking under VideoClicks, with no
 * AudioInteractions fallback.
 */
public class StubCreative  extends ExtendedCreative {
    /**
     * Log tag used by the debug line for invalid click-tracking URLs.
     */
    private static final String TAG = "d";

    public StubCreative(Element element, String adId, Element creativeElement)
    {
        this.element = element;

        this.creativeElement = creativeElement;
        // The ad id is kept exactly as passed in and is not re-read from any parent element.
        this.adId = adId;
    }

    @Override
    public final ArrayList<String> getClickThroughUrls() {
        // Lazily created and cached, so repeated calls share one empty list.
        if (this.clickThroughUrls == null) {
            this.clickThroughUrls = new ArrayList<String>();
        }
        return clickThroughUrls;
    }

    @Override
    public final ArrayList<Tracker> getClickTrackings() {
        if (this.clickTrackings == null) {

            this.clickTrackings = new ArrayList<Tracker>();
            Element videoClicks = XmlUtils.getTagElement(this.element, "VideoClicks");

            // Without a VideoClicks child, the cached list stays empty.
            if (videoClicks != null) {

                NodeList nodeList = XmlUtils.getTagElements(videoClicks, "ClickTracking");
                if (nodeList != null) {

                    // Each ClickTracking with a valid URL text becomes one VastClickTracker in
                    // document order, using its id attribute; invalid entries are logged and
                    // skipped.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element clickTracking = (Element) nodeList.item(i);
                        // As in LinearCreative, the url check runs on the text the tracker gets.
                        if (StringUtils.isValidUrl(XmlUtils.getTextContent(clickTracking))) {
                            this.clickTrackings.add(new VastClickTracker(XmlUtils.getTextContent(clickTracking), clickTracking.getAttribute("id")));
                        } else {
                            Logger.debug(LogChannel.ERRORS, TAG, "No url for clicktracking");
                        }
                    }
                }
            }
        }
        return this.clickTrackings;
    }

    @Override
    public final ArrayList<Tracker> getCustomClicks() {
        if (this.customClicks == null) {
            this.customClicks = new ArrayList<Tracker>();

        }

        return this.customClicks;
    }

    @Override
    public final HashMap<String, Object> getTrackingEvents() {
        if (this.trackingEvents == null) {
            // The map is stored before merging, so the field already refers to the instance that
            // receives the custom events.
            HashMap<String, Object> trackingEventsMap = InlineAd.getTrackingEvents(this.element);
            this.trackingEvents = trackingEventsMap;
            mergeCustomTrackingEvents(trackingEventsMap);
            this.trackingEvents = trackingEventsMap;
        }
        return this.trackingEvents;
    }
}
