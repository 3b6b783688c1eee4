/*
 * Parses a VAST inline ad element into creatives and trackers. The constructor walks each Creative
 * under Creatives and sorts it by its child tag. Linear and Companion elements go to
 * AdCreative.createCreative, which fills the inherited creatives and companionAds lists. Other
 * tags go to parseNonLinear, which subclasses supply. Impression trackers and the tracking info
 * taken from AdParameters are read from the same ad element on first request and cached in
 * inherited fields, while getTrackingEvents is a static helper that builds an event-to-tracker map
 * from any element that holds TrackingEvents.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.util.XmlUtils;
import com.obleno.sdk.vast.AdCreative;
import com.obleno.sdk.vast.BaseAd;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;
import com.obleno.sdk.vast.tracking.VastImpressionTracker;
import com.obleno.sdk.vast.tracking.VastTrackingEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InlineAd extends BaseAd {
	private static final String logTag = "";

	public InlineAd(Element element) {
		this(element, false);
	}

	/**
	 * isInnerVastXml is passed unchanged to every createCreative call, for linear and companion
	 * creatives alike; the one-argument constructor passes false. Because this body runs inside a
	 * subclass's super call, an overriding parseNonLinear sees the subclass before its own field
	 * initializers have run.
	 */
	public InlineAd(Element element, boolean isInnerVastXml) {
		super(element);

		{
			Element creativesElement = XmlUtils.getTagElement(this.adElement,
					"Creatives", true);

			if (creativesElement != null) {
				{NodeList creativeList = XmlUtils
							.getTagElements(creativesElement, "Creative", true);
					// A null list counts as zero creatives, so the loop is skipped rather than
					// failing.
					int numAdCreatives = (creativeList != null)? creativeList.getLength():0;
					for (int cIdx = 0; cIdx < numAdCreatives; cIdx++)
					{
					Element creativeElement = (Element) creativeList.item(cIdx);

					String creativeTag = XmlUtils
							.findChildTagName(creativeElement, "Linear", "",
									"CompanionAds");
					// createCreative gives null for a name it does not know, and findChildTagName
					// gives null for a creative with none of the names; either is left out.
					if (creativeTag == null) {
						Logger.debug(LogChannel.ERRORS, logTag,
								"This type of creative is not accepted: [null]");
					} else if (creativeTag.equalsIgnoreCase("Linear")) {
						Element linearElement = XmlUtils.getTagElement(
								creativeElement, "Linear");
						Node extensionsNode = null;
						// getElementsByTagName searches all descendants of the ad, so the first
						// Extensions element in document order is shared by every creative; when
						// there is none, null is passed on.
						if (this.adElement.getElementsByTagName("Extensions")
								.getLength() > 0) {
							extensionsNode = this.adElement
									.getElementsByTagName("Extensions").item(0);
						}

						Element extensions = (Element) extensionsNode;
						if (linearElement != null) {

							AdCreative creative = AdCreative
									.createCreative(linearElement, "",
											this.id,extensions,isInnerVastXml);
							if (creative != null) {
								this.creatives.add(creative);
							}
						}
					} else if (creativeTag.equalsIgnoreCase("")) {
						Element nonLinearElement = XmlUtils.getTagElement(
								creativeElement, "");
						if (nonLinearElement != null) {
							this.parseNonLinear(nonLinearElement);
						}
					} else if (creativeTag.equalsIgnoreCase("CompanionAds")) {
						Element companionAdsElement = XmlUtils.getTagElement(
								creativeElement, "CompanionAds");
						Node extensionsNode = null;
						if (this.adElement.getElementsByTagName("Extensions")
								.getLength() > 0) {
							extensionsNode = this.adElement
									.getElementsByTagName("Extensions").item(0);
						}

						Element extensions = (Element) extensionsNode;
						if (companionAdsElement != null) {
							// Companion elements are collected at any depth under CompanionAds,
							// and each one becomes its own creative; a null result is dropped.
							NodeList companionElements = companionAdsElement
									.getElementsByTagName("Companion");
							for (int companionIdx = 0; companionIdx < companionElements
									.getLength(); companionIdx++) {
								Element companionElement = (Element) companionElements
										.item(companionIdx);

								CompanionAd companion = (CompanionAd) AdCreative
										.createCreative(companionElement, "",
												this.id, extensions,isInnerVastXml);
								if (companion != null) {
									this.companionAds.add(companion);
								}
							}
						}
					} else {
						Logger.debug(LogChannel.ERRORS, logTag,
								"This type of creative is not accepted: ["
										+ creativeTag + "]");

					}
					}}
			} else {
				Logger.debug(LogChannel.ERRORS, logTag,
						"There is no creative in the inline ad!");

			}
		}
	}

	/**
	 * Returns a map from lower-cased event name to an ArrayList of trackers, and the map is never
	 * null: with no TrackingEvents or no Tracking tags it is empty. For example, Tracking elements
	 * with event="Start" and event="start" end up as two trackers under the single key "start", in
	 * document order.
	 */
	public static HashMap<String, Object> getTrackingEvents(Element adElement) {
		HashMap<String, Object> trackingEvents = null;
		Element trackingEventsElement = XmlUtils.getTagElement(adElement,
				"TrackingEvents");

		trackingEvents = new HashMap<String, Object>();

		if (trackingEventsElement != null) {
			NodeList trackingElements = trackingEventsElement
					.getElementsByTagName("Tracking");

			if (trackingElements.getLength() > 0) {
				for (int trackerIdx = 0; trackerIdx < trackingElements
						.getLength(); trackerIdx++) {
					Element element = (Element) trackingElements.item(trackerIdx);
					// Under DOM rules a missing event attribute reads as an empty string, so it
					// falls to the logging branch and no tracker is made.
					String eventVal = element.getAttribute("event")
							.toLowerCase(Locale.ROOT);
					if (eventVal != null && !eventVal.equals("")) {
						// if the array for this eventVal has not been created,
						// create a new one
						if (trackingEvents.get(eventVal) == null) {
							trackingEvents.put(eventVal, new ArrayList<Tracker>());
						}
						if (StringUtils.isValid(element.toString())) {
							Tracker tracker = new VastTrackingEventTracker(
									XmlUtils.getTextContent(element));
							((ArrayList<Tracker>) trackingEvents.get(eventVal))
									.add(tracker);
						}
					} else {
						Logger.debug(LogChannel.ERRORS, logTag,
								XmlUtils.nullValue
										+ "NodeName: Tracking -> attribute: event");
					}
				}
			} else {

				Logger.debug(LogChannel.INFORMATIONAL, logTag,
						"No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
			}
		} else {
			Logger.debug(LogChannel.INFORMATIONAL, logTag,
					"No TrackingEvents tag! Empty dictionary will be provided.");
		}

		return trackingEvents;
	}

	@Override
	public final ArrayList<Tracker> getImpressionTrackers() {

		// Built once: later calls return the cached list, so an ad without Impression tags logs
		// the missing case only on the first call and then keeps returning the same empty list.
		if (this.impressionTrackers == null) {
			ArrayList<Tracker> trackers = new ArrayList<Tracker>();
			ArrayList<String> impressions = XmlUtils.getTagValues(
					this.adElement, "Impression");
			if (impressions != null && impressions.size() > 0) {
				for (int i = 0; i < impressions.size(); i++) {
					String impressionUrl = impressions.get(i);

					// One tracker per Impression value, kept in the order getTagValues returns
					// them.
					Tracker impression = new VastImpressionTracker(impressionUrl,
							"");
					trackers.add(impression);
				}
			} else {
				Logger.debug(LogChannel.ERRORS, logTag,
						"There is no Impression!");
			}
			this.impressionTrackers = trackers;
		}
		return this.impressionTrackers;
	}

	@Override
	public final InteractiveEventList getTrackingInfo() {
		// Only a successful decode fills the cache. When AdParameters is missing or cannot be
		// decoded, the field stays null, so every later call repeats the lookup and the log line.
		if (this.trackingInfo == null) {
			ArrayList<String> adParameters = XmlUtils.getTagValues(this.adElement,
					"AdParameters");

			if (adParameters != null && adParameters.size() > 0) {
				try {
					// Only the first AdParameters value is used. URL decoding turns "a%20b" into
					// "a b" and also turns each "+" into a space before the text is handed to
					// InteractiveEventList.
					String decodedParams = URLDecoder.decode(
							adParameters.get(0), "UTF-8");
					this.trackingInfo = new InteractiveEventList(decodedParams);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					// A "%" without two hex digits after it is not decodable; the ad then has no
					// AdParameters.
					Logger.debug(LogChannel.ERRORS, logTag,
							"AdParameters e="
									+ e.toString());

				}
			} else {
				Logger.debug(LogChannel.ERRORS, logTag,
						"There is no AdParameters!");
			}
		}
		return this.trackingInfo;
	}

	// Only subclasses handle non-linear creatives; the base class fails here.
	protected void parseNonLinear(Element nonLinearElement) {
		throw null;
	}
}
