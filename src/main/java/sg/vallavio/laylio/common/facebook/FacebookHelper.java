/*
 * Wraps the Facebook SDK login flow and exposes its events as RxJava streams, optionally filling a
 * profile image and name label from the Graph API. Construction initializes the SDK, creates the
 * three subjects and the callback manager, builds a token tracker and registers a login callback
 * with the shared LoginManager. A login started by facebookLogin completes only after the hosting
 * activity forwards its result through onActivityResult. The callback manager then emits on the
 * login stream, logout emits once the token is gone, and token changes are pushed while tracking
 * is on.
 */
package sg.vallavio.laylio.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FacebookHelper {
    private Context context;
    private CallbackManager callbackManager;
    /**
     * Publish subjects deliver only to subscribers present at emission, so a login or logout event
     * sent before anyone subscribes is lost; the token subject keeps its latest value and replays
     * it to new subscribers.
     */
    private PublishSubject<Boolean> facebookLoginSuccessSubject;
    private PublishSubject<Boolean> facebookLogoutSuccessSubject;
    private BehaviorSubject<Boolean> accessTokenChangedSubject;
    private AccessTokenTracker accessTokenTracker;
    private ImageView profileImage;
    private TextView userNameLbl;

    /**
     * The callback of changeProfileImageAndLabel writes into profileImage and userNameLbl, so both
     * must be set before it runs; with no current token nothing is requested and the views keep
     * what they show.
     */
    public FacebookHelper(Context context, ImageView profileImage, TextView userNameLbl, @DrawableRes int defaultProfileResId) {
        this(context);
        this.profileImage = profileImage;
        this.userNameLbl = userNameLbl;
        if (isLoggedInWithFacebook()) {
            changeProfileImageAndLabel(defaultProfileResId);
        }
        registerCallback();
    }

    /*Obtain context and initialize facebook related dependencies*/
    public FacebookHelper(Context ctx) {
        this.context = ctx;
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        facebookLoginSuccessSubject = PublishSubject.create();
        facebookLogoutSuccessSubject = PublishSubject.create();
        accessTokenChangedSubject = BehaviorSubject.create();
        callbackManager = CallbackManager.Factory.create();
        // Every token change emits true, including a change to null on logout, so subscribers
        // learn only that something changed and must read the current token themselves.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessTokenChangedSubject.onNext(true);
            }
        };
        registerCallback();
    }

    private void registerCallback() {
        // Only success emits; cancel and error leave every stream silent, so a cancelled login
        // looks the same as one still pending.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookLoginSuccessSubject.onNext(true);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

    }

    public void changeProfileImageAndLabel(@DrawableRes final int defaultProfileResId) {
        // Uses whichever token is current; the reply arrives asynchronously, and a null object
        // leaves both views untouched.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    try {

                        if (object.has("picture")) {
                            // The URL is nested as picture.data.url; a missing data or url key
                            // throws JSONException and falls to the default image, while a missing
                            // picture key skips the image and still sets the name.
                            String profileImgPath = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            Picasso.get()
                                    .load(profileImgPath)
                                    .into(profileImage);
                        }
                        // optString returns an empty string when name is absent, which blanks the
                        // label instead of throwing.
                        userNameLbl.setText(object.optString("name"));

                    } catch (JSONException e) {
                        // Only a malformed picture object reaches this path; the default drawable
                        // then replaces the profile image (a null path loads nothing but it).
                        RequestCreator requestCreator = Picasso.get().load((String) null);
                        requestCreator.placeholder(defaultProfileResId);
                        requestCreator.into(profileImage);
                    }

                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void facebookLogin(Activity ctx, Collection<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(ctx, permissions);
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
        // logOut clears the current token, so this check normally passes at once and the logout
        // stream emits.
        if (!isLoggedInWithFacebook()) {
            facebookLogoutSuccessSubject.onNext(true);
        }
    }

    public Observable<Boolean> getAccessTokenChangedObservable() {
        return accessTokenChangedSubject;
    }

    public Observable<Boolean> getFacebookLoginSuccessObservable() {
        return facebookLoginSuccessSubject;
    }

    public Observable<Boolean> getFacebookLogoutSuccessObservable() {
        return facebookLogoutSuccessSubject;
    }

    public synchronized boolean isLoggedInWithFacebook() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Unless the hosting activity forwards its result here, the login callback never runs and the
     * login stream never emits.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startTrackingFacebookStatus() {
        if (accessTokenTracker != null) {
            accessTokenTracker.startTracking();
        }
    }

    public void stopTrackingFacebookStatus() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }
}
