package com.obleno.sdk.interactiveAds.companion;

import android.content.Context;

import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.vast.creative.CompanionAd;

/**
 * Subclass whose public setup and clearRequest do nothing, so the base setup only runs when
 * reloadWithFallback is called.
 */
public final class CompanionViewHost extends OblenoCompanionView {

    public CompanionViewHost(Context context) {
        super(context, null, 0);
    }

    public final void reloadWithFallback() {
        super.setup();
    }

    // The base setup only runs through reloadWithFallback.
    @Override
    public final void setup() {
        return;
    }

    @Override
    public final void clearRequest() {
        return;
    }

    /**
     * Clears state before loading so a previous companion does not linger; the second argument to
     * loadByType is always null here.
     */
    public final void loadCompanion(final String adId, CompanionAd.ResourceType type, String value) {
        clearState();
        loadByType(adId, null, type, value);
    }

    /**
     * Keeps the displayed media in place: the host ignores later companion requests, such as the
     * banner refreshes it gets once reloadWithFallback has registered it.
     */
    public final void markDisplayed() {
        setInactive(true);
    }
}
