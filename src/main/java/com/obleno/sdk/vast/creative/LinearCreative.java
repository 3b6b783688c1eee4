/*
 * Reads a linear creative from its VAST DOM element, building each getter's result on first call
 * and caching it in a field so later calls return the same object without re-reading the XML.
 * Click-through URLs, click trackers and custom clicks all come from the VideoClicks child, or
 * from AudioInteractions when VideoClicks is absent. Tracking events come from
 * InlineAd.getTrackingEvents on the same element and are then merged with custom events. Media
 * files are read from MediaFiles, and entries without a valid source URL are dropped.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.vast.ExtendedCreative;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.vast.tracking.VastClickTracker;
import com.obleno.sdk.vast.tracking.VastCustomClickTracker;
import com.obleno.sdk.vast.ad.model.MediaFile;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinearCreative extends ExtendedCreative {


    /**
     * Log tag passed to every Logger.debug call in this class.
     */
    private static final String TAG = "b";

    /**
     * Cache for getMediaFiles: null until the first call, after which it holds only MediaFile
     * entries whose source is a valid URL.
     */
    private ArrayList<MediaFile> mediaFiles;

    public LinearCreative(Element element, String adId, Element creativeElement) {
        this.element = element;
        this.adId = adId;
        this.creativeElement = creativeElement;
        XmlUtils.getAttributeValue((Element) element.getParentNode(), "sequence");
    }

    @Override
    public final ArrayList<String> getClickThroughUrls() {
        // Null means the list has not been built yet; once built, even when empty, it is returned
        // as is on every later call.
        if (this.clickThroughUrls == null) {
            Element videoClicks = XmlUtils.getTagElement(this.element, "VideoClicks");

            // AudioInteractions is read only when no VideoClicks element exists, so VideoClicks
            // wins when both are present.
            if (videoClicks == null) {
                videoClicks = XmlUtils.getTagElement(this.element, "AudioInteractions");
            }
            // the ClickThrough url of the creative is collected here
            this.clickThroughUrls = new ArrayList<String>();

            if (videoClicks != null) {
                String clickThroughUrl = XmlUtils.getTagText(videoClicks, "ClickThrough");
                // The ClickThrough text is kept without URL validation as long as it is non-null
                // and non-empty; otherwise the list stays empty and only a debug line is logged.
                if (clickThroughUrl != null && !clickThroughUrl.equals("")) {
                    clickThroughUrls.add(clickThroughUrl);
                } else {
                    Logger.debug(LogChannel.ERRORS, TAG, "No url for clickThrough!");
                }

            }

        }
        return clickThroughUrls;
    }

    @Override
    public final ArrayList<Tracker> getClickTrackings() {
        if (this.clickTrackings == null) {

            // The list is created before any lookup, so a creative with no click elements still
            // yields a cached empty list rather than null.
            this.clickTrackings = new ArrayList<Tracker>();
            Element videoClicks = XmlUtils.getTagElement(this.element, "VideoClicks");

            if (videoClicks == null) {
                videoClicks = XmlUtils.getTagElement(this.element, "AudioInteractions");
            }
            if (videoClicks != null) {

                NodeList nodeList = XmlUtils.getTagElements(videoClicks, "ClickTracking");
                if (nodeList != null) {

                    // Each ClickTracking whose text is a valid URL becomes one VastClickTracker in
                    // document order, carrying its id attribute (DOM getAttribute gives an empty
                    // string when id is absent); three elements with one bad URL give two
                    // trackers.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element clickTracking = (Element) nodeList.item(i);
                        // The URL check runs on the text content, which is what the tracker gets.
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
            Element videoClicks = XmlUtils.getTagElement(this.element, "VideoClicks");

            if (videoClicks == null) {
                videoClicks = XmlUtils.getTagElement(this.element, "AudioInteractions");
            }
            this.customClicks = new ArrayList<Tracker>();
            if (videoClicks != null) {

                NodeList nodeList = XmlUtils.getTagElements(videoClicks, "CustomClick");
                if (nodeList != null) {

                    // Same filtering as getClickTrackings, but each valid CustomClick becomes a
                    // VastCustomClickTracker.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element customClick = (Element) nodeList.item(i);
                        if (StringUtils.isValidUrl(XmlUtils.getTextContent(customClick))) {
                            this.customClicks.add(new VastCustomClickTracker(XmlUtils.getTextContent(customClick), customClick.getAttribute("id")));
                        } else {
                            Logger.debug(LogChannel.ERRORS, TAG, "No url for customClick");
                        }
                    }
                }
            }
        }
        // This runs on every call, including calls that return the cached list.
        Logger.debug(LogChannel.INFORMATIONAL, TAG, "customClicks=" + this.customClicks);

        return this.customClicks;
    }

    @Override
    public final HashMap<String, Object> getTrackingEvents() {
        if (this.trackingEvents == null) {
            // The field is set before the merge, so it is already non-null while custom events are
            // merged into that same map instance.
            HashMap<String, Object> trackingEventsMap = InlineAd.getTrackingEvents(this.element);
            this.trackingEvents = trackingEventsMap;
            mergeCustomTrackingEvents(trackingEventsMap);
            this.trackingEvents = trackingEventsMap;
        }
        return this.trackingEvents;
    }

    @Override
    public final int getDuration() {
        if (this.duration == 0) {  // if duration was not set
            // When parsing yields 0, the field stays 0 and the next call parses again; a negative
            // result is cached and returned as is, with the error logged only once.
            this.duration = StringUtils.parseDuration(XmlUtils.getNonEmptyTagText(this.element, "Duration"));
            if (this.duration <= 0) {
                Logger.debug(LogChannel.ERRORS, TAG, "Invalid duration!");
            }
        }

        return this.duration;
    }


    /*
     * MediaFiles element within a Creative with a series of MediaFile elements describing files to download for video content.
     */
    @Override
    public final ArrayList<MediaFile> getMediaFiles() {

        // Built once; later calls return the same list even when it is empty.
        if (this.mediaFiles == null) {

            this.mediaFiles = new ArrayList<MediaFile>();
            Element mediaXMLFiles = XmlUtils.getTagElement(this.element, "MediaFiles");

            if (mediaXMLFiles != null) {
                // getElementsByTagName matches MediaFile elements at any depth under MediaFiles,
                // in document order.
                NodeList mediaFilesNodeList = mediaXMLFiles.getElementsByTagName("MediaFile");
                if (mediaFilesNodeList.getLength() > 0) {
                    for (int i = 0; i < mediaFilesNodeList.getLength(); i++) {

                        Node mediaNode = mediaFilesNodeList.item(i);
                        if (mediaNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element fileElement = (Element) mediaFilesNodeList.item(i);
                            MediaFile mediaFile = new MediaFile();
                            // The source is normalized before the URL check, so the stored value
                            // is the normalized text.
                            mediaFile.source = StringUtils.normalize(XmlUtils.getTextContent(fileElement));
                            Logger.debug(LogChannel.INFORMATIONAL, TAG, mediaFile.source);
                            if (mediaFile.source != null && StringUtils.isValidUrl(mediaFile.source)) {   // Mediafile needs URL!
                                mediaFile.type = XmlUtils.getAttributeValue(fileElement, "type", true);
                                mediaFile.width = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(fileElement, "width", true));
                                mediaFile.height = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(fileElement, "height", true));
                                mediaFile.delivery = XmlUtils.getAttributeValue(fileElement, "delivery", true);
                                mediaFile.bitrate = XmlUtils.parseIntSafe(XmlUtils.getAttributeValue(fileElement, "bitrate", false));
                                mediaFile.apiFramework = XmlUtils.getAttributeValue(fileElement, "apiFramework");
                                // Only the exact string "false" disables these flags, so a missing
                                // attribute or "False" both give true.
                                mediaFile.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeValue(fileElement, "maintainAspectRatio"));
                                mediaFile.scalable = !"false".equals(XmlUtils.getAttributeValue(fileElement, "scalable"));
                                mediaFile.id = XmlUtils.getAttributeValue(fileElement, "id");

                                mediaFiles.add(mediaFile);
                            } else {
                                Logger.debug(LogChannel.ERRORS, TAG, "Mediafile's URL is empty");
                            }
                        }
                    }
                }
            }
        }

        return this.mediaFiles;
    }

}
