package sg.vallavio.laylio2;

import androidx.viewpager.widget.ViewPager;

import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * Page changes of a ViewPager as events.
 */
public class ViewPagerEventObservableOps {

    /**
     * On each page selected from now on: "next" when it lies after the page shown before, "previous"
     * when it lies before it, and null when it is the same page. The pager's current item is
     * already the new page when the event comes.
     */
    public static Observable<String> swipeToNextOrPrevious(final ViewPager viewPager) {
        return Observable.create(subscriber -> {
            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                // Read when subscribing, so each subscriber compares against the page shown at
                // that moment.
                private int shownPage = viewPager.getCurrentItem();

                @Override
                public void onPageSelected(int position) {
                    // E.g. from page 2 to 3 gives "next", and to 1 gives "previous"; a jump over
                    // several pages still gives one event.
                    String direction = position > shownPage ? "next" : position < shownPage ? "previous" : null;
                    shownPage = position;
                    subscriber.onNext(direction);
                }
            };
            viewPager.addOnPageChangeListener(listener);
            // Unsubscribing removes the listener, so the pager no longer reaches the subscriber.
            subscriber.add(Subscriptions.create(() -> viewPager.removeOnPageChangeListener(listener)));
        });
    }
}
