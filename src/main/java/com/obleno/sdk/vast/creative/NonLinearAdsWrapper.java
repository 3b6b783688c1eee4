/*
 * Composite ad whose base is a NonLinearAds parsed from the given ad element.
 */
package com.obleno.sdk.vast.creative;

import com.obleno.sdk.vast.CompositeAd;

import org.w3c.dom.Element;

public final class NonLinearAdsWrapper extends CompositeAd {

    public NonLinearAdsWrapper(Element adElement) {
        super.initBase(new NonLinearAds(adElement));
    }
}
