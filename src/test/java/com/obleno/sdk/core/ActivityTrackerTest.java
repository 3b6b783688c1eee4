/*
 * Checks under Robolectric that the tracker registered on the application follows an activity's
 * lifecycle. Its foreground flag is set while the activity is resumed and cleared on pause, and
 * each resume calls the added listener once.
 */
package com.obleno.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void followsTheActivityInForegroundAndNotifiesOnResume() {
        ActivityTracker.register(RuntimeEnvironment.getApplication());
        ActivityTracker tracker = ActivityTracker.getInstance();
        // A one-element array, so the lambda can count resumes through a captured effectively
        // final variable.
        int[] resumes = {0};
        tracker.addListener(() -> resumes[0]++);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracker.foreground);
        assertEquals(1, resumes[0]);

        controller.pause();
        assertFalse(tracker.foreground);
        controller.resume();
        assertTrue(tracker.foreground);
        assertEquals(2, resumes[0]);
    }
}
