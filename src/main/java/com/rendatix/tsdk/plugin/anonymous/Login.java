package com.rendatix.tsdk.plugin.anonymous;

import com.rendatix.tsdk.login.LoginComponent;

/**
 * Registered under the name "anonymous". It never reports a guest, and its hooks take no action.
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

    }

    @Override
    public void loginImpl(LoginCallback loginCallback) {

    }
}
