package sg.vallavio.laylio2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.FacebookSignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.SplashVideoAdsActivity;

/** A Facebook login, answered by the sign-in stand-in, and the side menu's logout. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void aLoginIsRoutedAsLoggedInAndTheSideMenusLogoutLeavesAGuest() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
        Laylio2LoginScreen screen = Robolectric.buildActivity(Laylio2LoginScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        screen.findViewById(R.id.fb_login_view).performClick();
        // the location permission's prompt, then Facebook's login activity, started for its result, which the stand-in gives
        shadowOf(screen).getNextStartedActivityForResult();
        SampleData.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, FacebookSignInStandIn.answer(login));

        assertEquals(FacebookSignInStandIn.SAMPLE_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
        SampleData.await(screen::isFinishing);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.skip_login_btn).getVisibility());
        assertEquals(SplashVideoAdsActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Laylio2MainActivity main = Robolectric.buildActivity(Laylio2MainActivity.class).setup().get();
        main.findViewById(R.id.sidemenu_logout_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SampleData.await(() -> main.findViewById(R.id.sidemenu_login_btn).getVisibility() == View.VISIBLE);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(main.getString(R.string.guest), ((TextView) main.findViewById(R.id.user_name_lbl)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.sidemenu_logout_btn).getVisibility());
    }
}
