/*
 * Tests the app info screen under Robolectric. setUp creates the content providers and syncs the
 * sample data so a product is stored. Each test then builds the activity, reads its labels or taps
 * its views, and checks the started intents through the activity's shadow.
 */
package sg.vallavio.laylio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.laylio2.webview.WebViewActivity;

/** App info: the permission and battery status, the privacy policy link and the close button. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
    }

    @Test
    public void showsTheStatusOpensThePrivacyPolicyAndCloses() {
        // Granting fine location before the activity is built is what the enabled location label
        // depends on; the other test builds the activity without the grant and expects disabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class).setup();
        AppInfoActivity activity = controller.get();

        assertEquals(activity.getString(R.string.enabled), ((TextView) activity.findViewById(R.id.location_services_enabled_lbl)).getText().toString());
        assertEquals(activity.getString(R.string.enabled), ((TextView) activity.findViewById(R.id.battery_optimization_enabled_lbl)).getText().toString());

        // the product arrives through its loader before the link can open it
        SampleData.await(() -> {
            // The click is repeated on every pass of the wait, since a click made before the
            // product has loaded starts no activity.
            activity.findViewById(R.id.privacy_policy_lbl).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent webPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webPage.getComponent().getClassName());
        // The page address travels in the selected_item extra and must be an http or https link.
        assertTrue(webPage.getStringExtra("selected_item").startsWith("http"));

        activity.findViewById(R.id.close_btn).performClick();
        // isFinishing turns true once finish has been called, which is all a tap on close is
        // checked for.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationShowsDisabledWithoutThePermission() {
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals(activity.getString(R.string.disabled), ((TextView) activity.findViewById(R.id.location_services_enabled_lbl)).getText().toString());
    }
}
