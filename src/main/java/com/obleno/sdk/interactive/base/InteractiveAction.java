/*
 * Base for actions run after an interaction: a subclass does its work in perform and reports
 * through the helpers here, which pass the request to the listener. When no listener is set,
 * events and the finish are dropped without notice.
 */
package com.obleno.sdk.interactive.base;

import android.content.Context;

import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.util.Map;

public abstract class InteractiveAction {

    protected FinishedElement request;
    protected ActionListener listener;


    public InteractiveAction(FinishedElement request) {
        this.request = request;
    }

    public abstract void perform(Context context);


    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final void reportEvent(String eventName) {
        if (listener != null) {
            listener.onEvent(eventName, request);
        }
    }

    public final void reportEventWithParams(String eventName, Map<String, String> params) {
        if (listener != null) {
            listener.onEventWithParams(eventName, request, params);
        }
    }

    public final FinishedElement getRequest() {
        return request;
    }

    /**
     * Each call notifies again; there is no once-only guard, so each path in a subclass must call
     * it exactly once.
     */
    public final void finish() {
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    /**
     * The error is reported before the finish.
     */
    protected final void failAndFinish() {
        reportEvent("error");

        finish();
    }
}
