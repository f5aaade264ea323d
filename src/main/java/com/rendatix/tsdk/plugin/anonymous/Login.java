package com.rendatix.tsdk.plugin.anonymous;

import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.login.UserProfile;

import org.json.JSONObject;

/**
 * Registered under the name "anonymous": logs in as a guest of the server, with no third-party
 * params. It never reports a guest, and its other hooks take no action.
 */
public class Login extends LoginComponent {
    public Login(String key) {
        super("anonymous");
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

    @Override
    protected void logoutImpl(LogoutCallback logoutCallback) {
        logoutCallback.onLogout();
    }

    @Override
    public void loginImpl(LoginCallback loginCallback) {
        exchangeSession(loginCallback, new UserProfile(), new JSONObject());
    }
}
