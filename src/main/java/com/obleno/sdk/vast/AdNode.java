/*
 * Base node of an ad tree, plus the parser that builds such a tree from a response's root element.
 * parseAd reads the root tag and version to choose a format, then turns each Ad element into a
 * wrapper node or an inline node, grouping several under a CompositeAd. Callers later flatten the
 * tree through getChildAds. The default getChildAds and listener methods only log, so subclasses
 * supply the real behaviour, and the ended flag lets a parent composite tell whether a child has
 * finished loading.
 */
package com.obleno.sdk.vast;

import com.obleno.sdk.Ad.AdMode;
import com.obleno.sdk.core.format.AdFormat;
import com.obleno.sdk.core.format.VastVersion;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.core.misc.Placeholder;
import com.obleno.sdk.vast.creative.NonLinearAdsWrapper;
import com.obleno.sdk.vast.creative.Vast2Ad;
import com.obleno.sdk.vast.ad.model.Creative;
import com.obleno.sdk.vast.ad.model.NameValue;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.XmlUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdNode implements AdListener
{
    private static final String LOG_TAG;
    /**
     * Defaults to the empty string; CompositeAd sets it to "composite".
     */
    public String id;
    /**
     * CompositeAd sets this to true once its load has finished, and a parent composite keeps
     * waiting while any child composite still has it false.
     */
    protected boolean ended;

    public AdNode() {
        this.id = "";
        this.ended = false;
    }

    /**
     * The default logs and returns null; CompositeAd and SimpleAd override it to return the
     * creatives under this node.
     */
    public ArrayList<Creative> getChildAds(final Placeholder placeholder) {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "46 Override");
        return null;
    }
    
    /**
     * Detects the format from the root tag name: "template" is VAST 1.1, a VAST tag maps its
     * version attribute, DAAST is 1.0, and anything else is OBLENO 1.6.
     */
    public static AdNode parseAd(final Element element, final AdMode adMode) {
        NameValue nameValue;
        if (element.getTagName().equalsIgnoreCase("template")) {
            nameValue = new NameValue(AdFormat.VAST.toString(), VastVersion.V11.toString());
        }
        else {
            if (element.getTagName().equalsIgnoreCase(AdFormat.VAST.toString())) {
                final String attribute = element.getAttribute("version");
                // A VAST root whose version is neither "4.0" nor "3.0" falls to the default and is
                // treated as 2.0. A missing version attribute reads from the DOM as an empty
                // string and lands there too. Example: version="3.1" gives VAST/2.0.
                switch (attribute) {
                    default: {
                        nameValue = new NameValue(AdFormat.VAST.toString(), VastVersion.V20.toString());
                        break;
                    }
                    case "4.0": {
                        nameValue = new NameValue(AdFormat.VAST.toString(), VastVersion.V40.toString());
                        break;
                    }
                    case "3.0": {
                        nameValue = new NameValue(AdFormat.VAST.toString(), VastVersion.V30.toString());
                        break;
                    }
                }
            }
            else {
                if (element.getTagName().equalsIgnoreCase(AdFormat.DAAST.toString())) {
                    nameValue = new NameValue(AdFormat.DAAST.toString(), VastVersion.V10.toString());
                }
                else {
                    nameValue = new NameValue(AdFormat.OBLENO.toString(), VastVersion.V16.toString());
                }
            }
        }
        // Only VAST and DAAST continue past this test; an OBLENO result drops straight to the
        // final return of null.
        if (nameValue.name.equalsIgnoreCase(AdFormat.VAST.toString()) || nameValue.name.equalsIgnoreCase(AdFormat.DAAST.toString())) {
            // In client-side mode a DAAST response sends its Error URL at once; if reading the
            // text fails, null is passed on. Only an Error right under the root counts (the "no
            // ad" answer): an ad's own Error is for a failure to play it.
            if (nameValue.name.equalsIgnoreCase(AdFormat.DAAST.toString()) && adMode == AdMode.CLIENT_SIDE) {
                Node rootError = null;
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Error")) {
                        rootError = child;
                        break;
                    }
                }
                if (rootError != null) {
                    String textContent = null;
                    try {
                        textContent = rootError.getTextContent();
                    }
                    catch (Exception ex) {
                        Logger.debug(LogChannel.ERRORS, LOG_TAG, "Error getting error tag ");
                    }
                    Tracker.sendInBackground(textContent);
                }
            }
            // getElementsByTagName counts Ad elements at any depth under the root, not only direct
            // children.
            final int length = element.getElementsByTagName("Ad").getLength();
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "numberOfAds=" + String.valueOf(length));
            // Several Ad elements give a CompositeAd with one child per Ad, in document order. The
            // OBLENO format yields an empty composite.
            if (length > 1) {
                final CompositeAd compositeAd = new CompositeAd();
                // The format test fails only for a "template" root (VAST 1.1), in which case the
                // composite is returned with no children.
                if (nameValue.name.equalsIgnoreCase(AdFormat.DAAST.toString().toLowerCase(Locale.ROOT)) || (nameValue.name.equalsIgnoreCase(AdFormat.VAST.toString().toLowerCase(Locale.ROOT)) && (nameValue.value.equals(VastVersion.V40.toString()) || nameValue.value.equals(VastVersion.V30.toString()) || nameValue.value.equals(VastVersion.V20.toString())))) {
                    final NodeList adElements = element.getElementsByTagName("Ad");
                    for (int i = 0; i < adElements.getLength(); ++i) {
                        final Element el = (Element)adElements.item(i);
                        // findChildTagName chooses between the two tags: a "Wrapper" result builds
                        // a NonLinearAdsWrapper, and any other result builds a Vast2Ad.
                        if (XmlUtils.findChildTagName(el, "Wrapper", "InLine").equalsIgnoreCase("Wrapper")) {
                            compositeAd.addChild(new NonLinearAdsWrapper(el));
                        }
                        else {
                            compositeAd.addChild(new Vast2Ad(el));
                        }
                    }
                }
                return compositeAd;
            }
            // Reached only with a count of zero, meaning the response held no Ad, so nothing is
            // built.
            if (length <= 0) {
                Logger.debug(LogChannel.ERRORS, LOG_TAG, "No Ad tag found in the vast xml response!");
                return null;
            }
            final Element tagElement = XmlUtils.getTagElement(element, "Ad", true);
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "adXML=" + String.valueOf(tagElement));
            // This is the same format test as above, so a single Ad under a "template" root also
            // ends in null.
            if (nameValue.name.equalsIgnoreCase(AdFormat.DAAST.toString().toLowerCase(Locale.ROOT)) || (nameValue.name.equalsIgnoreCase(AdFormat.VAST.toString().toLowerCase(Locale.ROOT)) &&  (nameValue.value.equals(VastVersion.V40.toString()) || nameValue.value.equals(VastVersion.V30.toString()) || nameValue.value.equals(VastVersion.V20.toString())))) {
                if (XmlUtils.findChildTagName(tagElement, "Wrapper", "InLine").equalsIgnoreCase("Wrapper")) {
                    Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "Wrapper ad");
                    return new NonLinearAdsWrapper(tagElement);
                }
                Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "InLine ad");
                // A NullPointerException thrown while building the inline ad is logged and turned
                // into a null result.
                try {
                    return new Vast2Ad(tagElement);
                }
                catch (NullPointerException ex) {
                    Logger.debug(LogChannel.ERRORS, LOG_TAG, ex.getClass().getSimpleName() + ": " + ex.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Both listener methods only log here; CompositeAd overrides them to pass events up the tree.
     */
    @Override
    public void onAdRequestCompleted() {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "Override 213");
    }
    
    @Override
    public void onAdError(final String s) {
        Logger.debug(LogChannel.ERRORS, LOG_TAG, "Override 219");
    }

    static {
        LOG_TAG = "d";
    }
}
