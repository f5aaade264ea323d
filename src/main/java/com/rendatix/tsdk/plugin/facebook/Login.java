/*
 * Logs in or binds an account through Facebook. loginImpl or bindImpl stores the caller's
 * callback, sets isBind and starts a fresh Facebook login. The result returns through
 * onActivityResult into the CallbackManager registered in onCreate. On success the Facebook user
 * id and access token go to exchangeSession for a login, or to bindAccount for a bind, with the
 * Facebook name as nickname when a profile is present. onCreate must run before any login, since
 * it creates the CallbackManager and registers the handler.
 */
package com.rendatix.tsdk.plugin.facebook;

import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.login.UserProfile;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends LoginComponent {

    private CallbackManager callbackManager;
    /**
     * Callback for the Facebook request in flight. Each handler answers it once and clears it, so
     * a later or repeated result is ignored.
     */
    private LoginCallback loginCallback;
    /**
     * Decides at success time whether the token is exchanged for a session or bound to the current
     * account; the last call to loginImpl or bindImpl sets it.
     */
    boolean isBind = false;

    public Login() {
        super("facebook");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the result of the Facebook login screen never reaches the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("plugin-facebook", "init");
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginCallback != null) {
                    AccessToken at = loginResult.getAccessToken();
                    Log.d("fb_cb", "onSuccess, facebookId=" + at.getUserId());

                    UserProfile profile = new UserProfile();

                    // The current profile may be null; then the nickname stays unset.
                    Profile fbProfile = Profile.getCurrentProfile();
                    if (fbProfile != null) {
                        profile.nickname = fbProfile.getName();
                    }
                    if (!isBind) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("facebookId", at.getUserId());
                            json.put("accessToken", at.getToken());
                        } catch (JSONException e) {
                            loginCallback.onError(e.getMessage());
                        }
                        exchangeSession(loginCallback, profile, json);
                    }else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("facebookId", at.getUserId());
                            json.put("accessToken", at.getToken());
                        } catch (JSONException e) {
                            loginCallback.onError(e.getMessage());
                        }
                        bindAccount(loginCallback, profile, json);
                    }
                    loginCallback = null;
                }
            }

            @Override
            public void onCancel() {
                Log.d("fb_cb", "onCancel");
                if (loginCallback != null) {
                    loginCallback.onCancel();
                    loginCallback = null;
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("fb_cb", "onError");
                if (loginCallback != null) {
                    loginCallback.onError(e.getMessage());
                    loginCallback = null;
                }
            }
        });
    }

    @Override
    protected void bindImpl(LoginCallback cb_loginComplete) {
        Log.d("plugin-facebook", "bind");
        loginCallback = cb_loginComplete;
        isBind = true;
        loginToFacebook();
    }

    @Override
    protected void loginImpl(LoginCallback cb_loginComplete) {
        Log.d("plugin-facebook", "login");
        loginCallback = cb_loginComplete;
        isBind = false;
        loginToFacebook();
    }

    private void loginToFacebook(){
        // Logging out first drops any cached token, so each call shows the Facebook login again
        // rather than reusing the earlier session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.FRIENDS).logInWithReadPermissions(activity, Arrays.asList("user_friends"));
    }

    @Override
    protected void logoutImpl(LogoutCallback cb_logoutComplete) {
        // The Facebook logout runs only when a token exists, but the callback is notified in every
        // case.
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d("plugin-facebook", "logout");
            LoginManager.getInstance().logOut();
        }
        cb_logoutComplete.onLogout();
    }

    @Override
    protected void bindByUsernameImpl(String name) {

    }

    @Override
    protected boolean isGuestImpl() {
        return false;
    }

    @Override
    protected void customerServiceImpl(String roleName) {

    }
}
