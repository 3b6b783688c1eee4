/*
 * Gives a FragmentActivity one composite of Rx subscriptions, unsubscribed and emptied on every
 * pause so they stop delivering to a paused screen.
 */
package sg.vallavio;

import androidx.fragment.app.FragmentActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Subscriptions added while resumed (in onResume) are released in onPause.
 */
public abstract class FragmentActivityWithSubscriptions extends FragmentActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause; clear leaves the composite open for later additions.
        subscriptions.clear();
        super.onPause();
    }
}
