// Stand-in for the Facebook SDK's LoginManager: starts the login screen for a result and answers the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 1701;
    /** Extras of the login screen's result (RESULT_OK). */
    public static final String EXTRA_USER_ID = "user_id", EXTRA_TOKEN = "token", EXTRA_NAME = "name";
    private static final LoginManager instance = new LoginManager();
    private DefaultAudience audience;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * A CallbackManager not made by CallbackManager.Factory fails here with ClassCastException in
     * this stub, while the Facebook SDK throws FacebookException for it.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
                    callback.onError(new FacebookException("login failed: result " + resultCode + ", no user id or token"));
                    return;
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        this.audience = audience;
        return this;
    }

    /**
     * This stub sends every permission as given, while the Facebook SDK throws FacebookException
     * when a publish or manage permission is passed to logInWithReadPermissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("audience", String.valueOf(audience)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
