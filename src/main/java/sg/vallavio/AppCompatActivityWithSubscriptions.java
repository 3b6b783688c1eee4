/*
 * Gives an AppCompat activity one composite of Rx subscriptions that every pause unsubscribes and
 * empties, so none keeps delivering to a paused screen.
 */
package sg.vallavio;

import androidx.appcompat.app.AppCompatActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Subscriptions added while resumed (in onResume) are released in onPause.
 */
public abstract class AppCompatActivityWithSubscriptions extends AppCompatActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscriptions(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onPause() {
        // clear, not unsubscribe, keeps the composite usable for subscriptions added after the
        // next resume.
        subscriptions.clear();
        super.onPause();
    }
}
