/*
 * Base for detectors that each watch for one interactive ad trigger and report to a single
 * DetectorListener. The constructor sets an optional time limit from the event's params, and start
 * arms that limit on a main-thread handler. finish runs once whether it is reached by the timer,
 * by cancel or by a subclass: it drops the timer, calls the subclass's release, reports
 * onDetectorFinished and forgets the listener. Results sent through detect always reach the
 * listener on the main thread, while notifyAdEvent, fail and emitEvent call it on the caller's
 * thread.
 */
package com.obleno.sdk.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.SdkEvent;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.model.interactive.action.ActionType;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDetector implements Detector {
    protected DetectorListener listener;

    protected final InteractiveEvent interactiveEvent;
    protected Handler handler;
    private Runnable finishTask;
    /**
     * Flips to true on the first finish; the compare-and-set there keeps finish once-only even
     * when several threads call it.
     */
    public AtomicBoolean finished = new AtomicBoolean();
    /**
     * Milliseconds until start's timer finishes the detector; 0 means no timer is posted.
     */
    protected int delayMillis = 0;
    public FinishedElement finishedElement;
    public final Context context;

    @Override
    public final FinishedElement getFinishedElement() {
        return finishedElement;
    }

    @Override
    public final void setListener(DetectorListener listener) {
        this.listener = listener;
    }

    @Override
    public final InteractiveEvent getInteractiveEvent() {
        return interactiveEvent;
    }


    public BaseDetector(Context context, InteractiveEvent interactiveEvent) {
        this.context = context;
        this.interactiveEvent = interactiveEvent;
        this.handler = new Handler(Looper.getMainLooper());

        try {
            // A SKIP_AD action keeps the delay at 0, so its detector never times out. For any
            // other action, computeDelay sets a base value and the param then replaces it; if the
            // param is absent or not an integer, parseInt throws and the computeDelay value stays.
            // computeDelay runs inside this constructor, so an override sees the subclass's own
            // fields still unset.
            boolean isNotSkipAd = true;
            if (interactiveEvent.actionType != null) {
                isNotSkipAd = interactiveEvent.actionType.actionType != ActionType.SKIP_AD;
            }
            if (isNotSkipAd) {
                delayMillis = computeDelay();
                delayMillis = Integer.parseInt(interactiveEvent.method.params.get("mExtendableTimeInMillis"));
            }
        } catch (Exception ignored) {
            // a missing or invalid value keeps the delay computed so far
        }

        finishedElement = interactiveEvent.actionType;
    }

    /**
     * Hook for the base delay, which is kept only when the params give no valid limit; 0 here
     * means none.
     */
    protected int computeDelay() {
        return 0;
    }

    protected abstract void release();

    public final void notifyAdEvent(SdkEvent.EventType detectionResult) {
        if (listener != null) {
            listener.onAdEvent(this, detectionResult);
        }
    }

    /**
     * Starts the detector's own time limit: it finishes delayMillis after the start. With no limit
     * (0) it runs until finished or cancelled. Subclasses that start their detection here call
     * this first.
     */
    @Override
    public void start() {
        if (delayMillis > 0) {
            finishTask = new Runnable() {
                @Override
                public void run() {
                    finish();
                }};

            handler.postDelayed(finishTask, delayMillis);
        }
    }

    /**
     * The same as finish, which runs once however often it is called.
     */
    @Override
    public final void cancel() {
        finish();
    }

    public final void fail(String error) {
        if (listener != null) {
            listener.onDetectorError(BaseDetector.this, new Error(error));
        }
    }

    /**
     * Stops the detection (release) and tells the listener, then forgets it. Only the first call
     * does anything.
     */
    @Override
    public final void finish() {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        // Removing the timer stops a finish reached by cancel or a subclass from running again
        // later through the timer.
        if (finishTask != null) {
            handler.removeCallbacks(finishTask);

        }
        // release runs before the listener hears of the finish.
        release();

        if (listener != null) {
            listener.onDetectorFinished(BaseDetector.this);
        }

        listener = null;
    }

    private void notifyListener(String event, Map<String, String> params) {
        if (listener != null) {
            listener.onDetected(BaseDetector.this, event, params);
        }
    }

    public final void detect(final String event, final Map<String, String> params) {
        // On the main thread the listener is called inline. From any other thread the call is
        // posted, and the listener is read only when the post runs, so a result posted just before
        // finish is dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListener(event, params);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyListener(event, params);
            }
        });
    }

    public final void detected() {
        // detected sends no params, only the null map.
        detect("detected", null);
    }

    public final void emitEvent(String event) {
        if (listener != null) {
            // Passes the event's method as the DetectedElement, not the action.
            listener.onDetectorEvent(BaseDetector.this, event, interactiveEvent.method);
        }
    }}
