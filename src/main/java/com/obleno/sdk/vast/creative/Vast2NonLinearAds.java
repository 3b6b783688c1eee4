/*
 * Inline ad variant for VAST 2 non-linear creatives, parsed with isInnerVastXml false. Ad context
 * and position come from AdServer extensions through findAdServerValue and are cached in fields
 * after the first read. Error trackers are built once from the Error tag. parseNonLinear, called
 * from the InlineAd constructor, turns each NonLinear element into a creative.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.util.XmlUtils;
import com.obleno.sdk.vast.AdCreative;
import com.obleno.sdk.vast.tracking.VastErrorTracker;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2NonLinearAds extends InlineAd {
	private static final String logTag = "";
 	 /**
 	  * -1 marks a position not read yet. This initializer runs only after the InlineAd constructor
 	  * returns, so parseNonLinear must not depend on it.
 	  */
 	 int			    position=-1;
    public Vast2NonLinearAds(Element vastElement) {
		super(vastElement);

	}

    // Reads the given tag from the first AdServer extension of the ad.
    private String findAdServerValue(String tag) {

    	// Walks the Extension elements under the first Extensions tag, in order. When an Extension
    	// holds an OblenoExtension element, the first one found replaces it for the type check and
    	// the tag lookup. The first AdServer-typed element whose tag text is not null supplies the
    	// result. If none does, or there are no extensions, null is returned.
    	Element ext = null;
        if (this.adElement.getElementsByTagName("Extensions")!=null && this.adElement
                .getElementsByTagName("Extensions").getLength() > 0) {
            Element ext_first = (Element) this.adElement
                    .getElementsByTagName("Extensions").item(0);
            NodeList ext_list = XmlUtils.getTagElements(ext_first, "Extension", true);


            if (ext_list != null) {
                for (int e_i = 0; e_i < ext_list.getLength(); e_i++) {
                    ext = (Element) ext_list.item(e_i);
                    NodeList tmpArr = ext
                            .getElementsByTagName("OblenoExtension");
                    if (tmpArr != null && tmpArr.getLength() != 0) {
                        try {
                            ext = (Element) tmpArr.item(0);
                        } catch (Exception exc) {
                            Logger.debug(LogChannel.ERRORS,
                                    logTag,
                                    "Error getting OblenoExtension element");
                        }
                    }
                    if (ext.getAttribute("type").equalsIgnoreCase("AdServer")) {
                        String context = XmlUtils.getTagText(ext, tag);
                        if (context != null) {
                            return context;
                        }
                    }
                }
            } else {
                Logger.debug(LogChannel.ERRORS, logTag,
                        "No extensions were found!");
                return null;
            }

        } else {
            Logger.debug(LogChannel.ERRORS, logTag, "No Extensions tag!");
            return null;
        }
        Logger.debug(LogChannel.ERRORS, logTag,
                "No Adserver tag or attribute was found for the context");

        return null;
    }



    @Override
    public final  ArrayList<Tracker> getErrorTrackers()  {
        if (this.errorTrackers == null) {
            // Cached after the first call; at most one tracker, made from non-empty Error text.
            this.errorTrackers = new ArrayList<Tracker>();
            String errorUrl = XmlUtils.getTagText(this.adElement, "Error");
            if (errorUrl != null && !errorUrl.equals("")) {
                this.errorTrackers.add(new VastErrorTracker(errorUrl, ""));
            }
        }

        return this.errorTrackers;
    }


	@Override
	public final String getAdContext()  {
		// A missing value is stored as an empty string, so the extension lookup runs only once.
		if (this.adContext == null) {
			this.adContext = this.findAdServerValue("AdContext");
			if (this.adContext == null) {
				this.adContext = "";
			}
		}
		return this.adContext;
	}

	@Override
	public final  int getPosition()  {
		 // When no Position is found, the field keeps -1 and the lookup runs again on every call.
		 if (this.position == -1) {
            String positionText = this.findAdServerValue("Position");

            if (positionText != null) {
                this.position = StringUtils.parseInt(positionText);
            }
        }
		return this.position;

    }


    @Override
  protected final void parseNonLinear(Element vastElementNL)
    {
        {
            NodeList nonlinears = vastElementNL.getElementsByTagName("NonLinear");

            // Unlike NonLinearAds there is no fallback: without NonLinear elements nothing is
            // added. Each creative gets the ad's first Extensions element in document order, or
            // null.
            if (nonlinears.getLength() > 0) {
                for (int nonlinearIdx = 0; nonlinearIdx < nonlinears.getLength(); nonlinearIdx++) {
                    Element nonLinearElement = (Element) nonlinears.item(nonlinearIdx);
                    Element ext = null;
                    if ((this.adElement.getElementsByTagName("Extensions").getLength() > 0)) {
                        ext = (Element) this.adElement.getElementsByTagName("Extensions").item(0);
                    }
                    this.nonLinearCreatives.add(AdCreative.create(nonLinearElement, "", this.id, ext));
                }
            }
            else
            {
                Logger.debug(LogChannel.ERRORS, logTag,
                        "NonLinear ad has to present for Inline Vast2 NonLinearAds tag");
            }
        }
    }
} //end of Vast2NonLinearAds
