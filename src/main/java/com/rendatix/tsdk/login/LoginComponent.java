/*
 * Base class for the older SDK's login components. The public calls hand on to the plug-in's
 * implementation; exchangeSession and bindAccount trade the third party's login for the SDK's user
 * on the server.
 */
package com.rendatix.tsdk.login;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk2.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement loginImpl and logoutImpl and may override bindImpl; the public login,
 * logout and bind only delegate to them.
 */
public abstract class LoginComponent extends Component {
    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onCancel();

        void onError(String message);
    }

    public interface LogoutCallback {
        void onLogout();
    }

    public LoginComponent(String name) {
        super(name, ComponentType.LOGIN);
    }

    public void login(LoginCallback callback) {
        loginImpl(callback);
    }

    public void logout(LogoutCallback callback) {
        logoutImpl(callback);
    }

    public void bind(LoginCallback callback) {
        bindImpl(callback);
    }

    protected abstract void loginImpl(LoginCallback callback);

    protected abstract void logoutImpl(LogoutCallback callback);

    /**
     * Without an override, bind answers onError with the component's name and makes no server
     * call.
     */
    protected void bindImpl(LoginCallback callback) {
        callback.onError(getName() + " can't bind");
    }

    protected abstract void bindByUsernameImpl(String name);

    protected abstract boolean isGuestImpl();

    protected abstract void customerServiceImpl(String roleName);

    /**
     * Posts to name/exchangeSession under the server URL, so a component named facebook calls
     * facebook/exchangeSession, and the reply becomes the UserInfo passed to onSuccess.
     */
    protected void exchangeSession(LoginCallback callback, UserProfile profile, JSONObject params) {
        postUser("exchangeSession", callback, profile, params);
    }

    /**
     * Needs a logged-in user, since the current user's openId is read directly.
     */
    protected void bindAccount(LoginCallback callback, UserProfile profile, JSONObject params) {
        try {
            params.put("openId", Platform.getInstance().getCurrentUser().openId);
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        postUser("bindAccount", callback, profile, params);
    }

    /**
     * Adds the profile's nickname to the caller's own params object, then posts it; if
     * UserInfo.fromJson throws a JSONException, post hands its message to onError.
     */
    private void postUser(String method, final LoginCallback callback, UserProfile profile, JSONObject params) {
        try {
            params.put("nickname", profile.nickname);
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        Platform.getInstance().post(getName() + "/" + method, params, new Platform.Reply() {
            public void onSuccess(JSONObject reply) throws JSONException {
                callback.onSuccess(UserInfo.fromJson(reply));
            }

            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
