package sg.vallavio.laylio2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.FacebookSignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    @Test
    public void aLoginCancelledBeforeTheDataHasComeCanBeTappedAgain() throws Exception {
        ProcessStart.installProviders();
        Laylio2LoginScreen screen = Robolectric.buildActivity(Laylio2LoginScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // the location permission's prompt
        shadowOf(screen).getNextStartedActivityForResult();
        screen.findViewById(R.id.fb_login_view).performClick();
        SampleData.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.fb_login_view).performClick();
        SampleData.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void aLoginAfterAReturnToTheScreenLeavesItOnce() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
        ActivityController<Laylio2LoginScreen> controller = Robolectric.buildActivity(Laylio2LoginScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
        Laylio2LoginScreen screen = controller.pause().resume().get();
        screen.findViewById(R.id.fb_login_view).performClick();
        // the location permission's prompt, then Facebook's login activity, over the screen until its result
        shadowOf(screen).getNextStartedActivityForResult();
        SampleData.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        controller.pause();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, FacebookSignInStandIn.answer(login));
        SampleData.await(screen::isFinishing);
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent()));
        }
        assertEquals(1, Collections.frequency(started, new ComponentName(screen, SplashVideoAdsActivity.class).toString()));
    }
}
