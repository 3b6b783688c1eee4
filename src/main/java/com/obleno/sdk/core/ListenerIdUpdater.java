/*
 * Looks up the advertising ID and the limit-ad-tracking flag for the controller's app context,
 * then stores both in its shared location state.
 */
package com.obleno.sdk.core;

final class ListenerIdUpdater implements Runnable {
    final SdkController controller;

    ListenerIdUpdater(SdkController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.location.listenerId.set(AdvertisingIdProvider.getAdvertisingId(this.controller.appContext));
        this.controller.location.adTrackingAllowed = !AdvertisingIdProvider.isLimitAdTrackingEnabled(this.controller.appContext);
    }
}
