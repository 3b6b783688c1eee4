/*
 * Plain stand-in for Facebook's sign-in service, which can't be reached here. Not Facebook's code:
 * it sits in the Facebook SDK's login package only to build the result that the SDK's own login
 * activity hands back, which the SDK keeps package-private.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/**
 * Answers the Facebook SDK's login (the intent for its FacebookActivity that LoginManager starts for
 * a result) as a sign-in of a made-up sample user that grants the permissions asked for, with a
 * made-up token. The answer is the result data that the login activity returns: given to
 * LoginManager's onActivityResult (through the caller's CallbackManager) with RESULT_OK, the SDK
 * makes that token the current one and reports success to its callback.
 */
public final class FacebookSignInStandIn {
    public static final String SAMPLE_USER_ID = "100000000000001";

    private FacebookSignInStandIn() {
    }

    public static Intent answer(Intent login) {
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("sample-token-" + request.getAuthId(), request.getApplicationId(), SAMPLE_USER_ID,
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        return new Intent().putExtras(result);
    }
}
