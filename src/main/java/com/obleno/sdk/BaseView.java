package com.obleno.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the SDK's ad views.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers the view with the SDK, so companion banners are loaded into it. Subclasses call it
     * from their constructor.
     */
    public void setup() {
        // Only OblenoCompanionView instances are kept; before init they wait in a list that init
        // hands over.
        AdSdk.registerView(this);
    }
}
