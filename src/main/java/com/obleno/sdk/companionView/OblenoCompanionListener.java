package com.obleno.sdk.companionView;

/**
 * Receives the load events of an OblenoCompanionView. Every method does nothing by default, so a
 * listener overrides only what it needs. Called on the main thread.
 */
public abstract class OblenoCompanionListener {

    /**
     * Every callback receives the view concerned, so one listener can serve several views.
     */
    public void onCompanionViewWillLoadAd(OblenoCompanionView view) {
    }

    public void onCompanionViewDidDisplayAd(OblenoCompanionView view) {
    }

    public void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String error, String failingUrl) {
    }

    public void onCompanionViewOutOfContext(OblenoCompanionView view) {
    }

    /**
     * Returning true keeps the SDK from opening the click-through URL itself.
     */
    public boolean shouldOverrideCompanionClickThroughUrl(OblenoCompanionView view, String url) {
        // A subclass returns true only for URLs it opens itself.
        return false;
    }
}
