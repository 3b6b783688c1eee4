/*
 * Gives a Fragment one composite of Rx subscriptions that each onPause unsubscribes and empties.
 */
package sg.vallavio;

import androidx.fragment.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Subscriptions added while resumed (in onResume) are released in onPause.
 */
public abstract class FragmentWithSubscriptions extends Fragment {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onPause() {
        // clear rather than unsubscribe, so subscriptions added after the next resume are still
        // accepted.
        subscriptions.clear();
        super.onPause();
    }
}
