package com.obleno.sdk.vast.creative;

import com.obleno.sdk.vast.SimpleAd;

import org.w3c.dom.Element;

/**
 * Simple ad backed by {@link Vast2NonLinearAds}.
 */
public final class Vast2Ad extends SimpleAd{
    public Vast2Ad(Element adElement)
    {
        this.baseAd = new Vast2NonLinearAds(adElement);
    }
}
