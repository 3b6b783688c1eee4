/*
 * Wraps a single BaseAd as a leaf of the ad tree and returns its data as a list holding one
 * creative.
 */
package com.obleno.sdk.vast;

import com.obleno.sdk.core.misc.Placeholder;
import com.obleno.sdk.vast.ad.model.Creative;
import com.obleno.sdk.util.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SimpleAd extends AdNode
{
    /**
     * Must be set before getChildAds, which reads every field through it.
     */
    protected BaseAd baseAd;
    
    @Override
    public final ArrayList<Creative> getChildAds(final Placeholder placeholder) {
        // Each call builds a new Creative, so unlike CompositeAd nothing is cached here.
        final Creative creative = new Creative();
        creative.icons = this.baseAd.getAdVariants(placeholder);
        creative.linear = this.baseAd.buildAdInfo(placeholder);
        creative.impressionTrackers = this.baseAd.getImpressionTrackers();
        creative.adContext = this.baseAd.getAdContext();
        creative.position = this.baseAd.getPosition();
        creative.externalTagImpressions = BaseAd.getExternalTagImpressions();
        // Appends the AdSystem text to the adSystems list that Creative starts with.
        creative.adSystems.add(this.baseAd.getAdSystem());
        creative.extensionsText = XmlUtils.getTextContent((Element) this.baseAd.getExtensions());
        creative.errorTrackers = this.baseAd.getErrorTrackers();
        creative.interactive = this.baseAd.getTrackingInfo();
        creative.companionCreatives = this.baseAd.getCompanionAds();
        creative.id = this.baseAd.getId();
        // getAdSystem is read a second time here to fill the single adSystem field, in addition to
        // the entry already added to adSystems.
        creative.adSystem = this.baseAd.getAdSystem();
        creative.adTitle = this.baseAd.getAdTitle();
        final ArrayList<Creative> list = new ArrayList<>();
        list.add(creative);
        return list;
    }
}
