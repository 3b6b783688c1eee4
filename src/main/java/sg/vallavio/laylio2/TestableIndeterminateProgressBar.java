package sg.vallavio.laylio2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning (indeterminate) progress bar for layouts. It is its own class so that tests can
 * find the loading indicator by type; it is always indeterminate, whatever the layout says.
 */
public class TestableIndeterminateProgressBar extends ProgressBar {

    public TestableIndeterminateProgressBar(Context context) {
        super(context);
        // Set after super, so it overrides any indeterminate attribute from the layout; each
        // constructor does the same.
        setIndeterminate(true);
    }

    public TestableIndeterminateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public TestableIndeterminateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
