package com.obleno.sdk.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners that shown content should be loaded again, for example when the app comes
 * back to the foreground.
 */
public final class RefreshNotifier {

    private static final RefreshNotifier instance = new RefreshNotifier();

    /**
     * Copy-on-write, so a listener added while notifying is not called in that pass.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private RefreshNotifier() {
    }

    public static RefreshNotifier getInstance() {
        return instance;
    }

    public final void addListener(Listener listener) {
        // No duplicate check and no removal: a listener added twice runs twice on every refresh.
        listeners.add(listener);
    }

    public final void notifyRefresh() {
        for (Listener listener : listeners) {
            // Runs on the caller's thread.
            listener.onRefresh();
        }
    }

    public interface Listener {
        void onRefresh();
    }
}
