/*
 * Inline ad variant for non-linear VAST creatives, parsed as inner VAST XML. It reuses the
 * InlineAd constructor, which calls back into parseNonLinear to fill the inherited
 * nonLinearCreatives list. It overrides the getters for the maximum non-linear duration, error
 * trackers and media URL, each reading straight from the ad element and the inherited fields.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.util.XmlUtils;
import com.obleno.sdk.vast.AdCreative;
import com.obleno.sdk.vast.tracking.VastErrorTracker;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NonLinearAds extends InlineAd {
	private static final String logTag = "";



	public NonLinearAds(Element vastElement) {
		super(vastElement,true);

	}

	@Override
	public final int getMaxNonLinearDuration() {
		// Nothing is read while duration is 0, and 0 is returned as is. Otherwise each call
		// rescans the extensions: every AdServer-typed Extension overwrites duration, so the last
		// one wins. An ad with no Extensions gets -1, which keeps later calls rescanning.
		if (this.duration != 0) {
			if (this.adElement.getElementsByTagName("Extensions")!=null && this.adElement.getElementsByTagName("Extensions").getLength() > 0) {
				
				Element ext_first = (Element) this.adElement
						.getElementsByTagName("Extensions").item(0);
				NodeList ext_list = XmlUtils.getTagElements(ext_first, "Extension", true);
				
				   if (ext_list != null) {
				for (int e_i = 0; e_i < ext_list.getLength(); e_i++) {

					Element adserver_ext = (Element) ext_list.item(e_i);

					String adserver = adserver_ext.getAttribute("type");
					if (adserver.equalsIgnoreCase("AdServer")) {
						this.duration = XmlUtils
								.parseIntSafe(XmlUtils.getTagText(adserver_ext,
										"MaxNonLinearDuration"));
					} else {
						Logger.debug(LogChannel.ERRORS, logTag,
								"No AdServer typed Extension tag was found!");
					}

				}
			}else { 
					Logger.debug(LogChannel.ERRORS, logTag,
							"No Extension tags were found!");
				}
				
			} else {
				Logger.debug(LogChannel.ERRORS, logTag, "No Extenstions tag!");
				this.duration = -1;
			}
		}
		return this.duration;
	}

	@Override
	public final ArrayList<Tracker> getErrorTrackers() {
		// VastErrorTracker error Tracker
		if (errorTrackers == null) {
			this.errorTrackers = new ArrayList<Tracker>();
			String errorUrl = XmlUtils.getTagText(adElement,
					"Error");
			if (errorUrl != null && !errorUrl.equals("")) {
				errorTrackers
						.add(new VastErrorTracker(errorUrl, "", (byte) 0));
			}
		}

		return this.errorTrackers;
	}

	@Override
	public final String getMediaUrl() {
		// The second lookup runs only when the first gives null, and null is returned when both
		// do.
		String context = XmlUtils.getNonEmptyTagText(this.adElement, "");
		if (context == null) {
			context = XmlUtils.getNonEmptyTagText(this.adElement, "");
		}
		return context;
	}
	
	@Override
	protected final void parseNonLinear(Element vastElementNL)  {
		{
			NodeList nonlinears = vastElementNL.getElementsByTagName("NonLinear");
			NodeList trackers = vastElementNL
					.getElementsByTagName("TrackingEvents");
			// There are three cases. NonLinear and TrackingEvents together are rejected and
			// nothing is added. NonLinear alone yields one creative per NonLinear element.
			// Otherwise the whole element becomes a single creative. Every creative gets the ad's
			// first Extensions element in document order, or null.
			if (nonlinears.getLength() > 0 && trackers.getLength() > 0) {
				Logger.debug(
						LogChannel.ERRORS,
						logTag,
						"Cannot have tracking events and nonLinear creative under the same NonLinearAds tag!");
				 
			} else if (nonlinears.getLength() > 0) {
				for (int nonlinearIdx = 0; nonlinearIdx < nonlinears
						.getLength(); nonlinearIdx++) {
					Element element = (Element) nonlinears.item(nonlinearIdx);
					Element ext = null;
					if ((this.adElement.getElementsByTagName("Extensions")
							.getLength() > 0)) {
						ext = (Element) this.adElement.getElementsByTagName(
								"Extensions").item(0);
					}

					this.nonLinearCreatives
							.add(AdCreative.create(element, "",
									this.id, ext));

				}
			} else {

				Element ext = null;
				if ((this.adElement.getElementsByTagName("Extensions")
						.getLength() > 0)) {
					ext = (Element) this.adElement.getElementsByTagName(
							"Extensions").item(0);
				}

				this.nonLinearCreatives.add(AdCreative.create(
						vastElementNL, "", this.id, ext));
			}
		}
	}
}
