/*
 * Tests login, bind and logout through the Facebook, Google and anonymous plug-ins of the older
 * SDK. Each test calls init with the components it needs, starts a login or bind, answers any
 * screen the plug-in opened with a result code and intent, then takes the next answer that the
 * shared callback queued in answers. Each success also stores the user, so the tests read
 * loginType, thirdAccount, profile and bound accounts from it. The Google tests also act as
 * account picker and token issuer through AccountManager and a preference listener.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk2.UserInfo;

import java.util.ArrayList;
import java.util.List;

import example.GameActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class OlderLoginTest extends OlderGame {
    /**
     * Tokens are set and peeked under this scope, so the Google checks hold only if the plug-in
     * uses the same one.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
    private final Account account = new Account("p@example.com", "com.google");
    private final Component facebook = new com.rendatix.tsdk.plugin.facebook.Login(),
            google = new com.rendatix.tsdk.plugin.google.Login(), guest = new com.rendatix.tsdk.plugin.anonymous.Login("key");
    /**
     * Answers are queued in arrival order and answer() removes the oldest one.
     */
    private final List<String> answers = new ArrayList<>();
    private UserInfo user;
    private final LoginComponent.LoginCallback callback = new LoginComponent.LoginCallback() {
        public void onSuccess(UserInfo userInfo) {
            user = userInfo;
            answers.add("ok");
        }

        public void onCancel() {
            answers.add("cancel");
        }

        public void onError(String message) {
            answers.add(message);
        }
    };

    private String answer() throws InterruptedException {
        // waitFor's result is not checked here; on a timeout the list is empty and remove(0)
        // throws, which fails the test.
        GameActivity.waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /** Answers the screen that the SDK opened last; returns its request code. */
    private int answerScreen(int resultCode, Intent data) {
        // Takes the oldest screen started for a result off the queue, so each call answers a
        // different screen.
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(screen.intent, resultCode, data);
        return screen.requestCode;
    }

    /**
     * Login and bind get the same Facebook result, user id fb-1, token fb-token and name Ann, so
     * both paths can be checked against one set of values.
     */
    private String facebook(boolean bind, int resultCode) throws InterruptedException {
        if (bind) platform.bind("facebook", callback); else platform.login("facebook", callback);
        answerScreen(resultCode, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1")
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_NAME, "Ann"));
        return answer();
    }

    private void logout(String name) throws InterruptedException {
        platform.logout(name, () -> answers.add("logout"));
        assertEquals("logout", answer());
        assertNull(platform.getCurrentUser());
    }

    @Test
    public void facebookLogin() throws Exception {
        init(facebook);
        assertEquals("ok", facebook(false, Activity.RESULT_OK));
        assertSame(user, platform.getCurrentUser());
        // thirdAccount comes from the user id extra and the profile's nickname from the name
        // extra.
        assertEquals("facebook fb-1 Ann", user.loginType + " " + user.thirdAccount + " " + user.thirdProfile.get("nickname"));
    }

    @Test
    public void facebookCancel() throws Exception {
        init(facebook);
        assertEquals("cancel", facebook(false, Activity.RESULT_CANCELED));
    }

    @Test
    public void facebookBind() throws Exception {
        init(guest, facebook);
        platform.login("anonymous", callback);
        assertEquals("ok", answer());
        // openId is recorded before binding so the next check can show that binding kept the same
        // user and added Facebook as its first bound account.
        int openId = user.openId;
        assertEquals("ok", facebook(true, Activity.RESULT_OK));
        UserInfo.ThirdAccount bound = user.bindAccounts.get(0);
        assertEquals(openId + " facebook fb-1 Ann", user.openId + " " + bound.type + " " + bound.accountId + " " + bound.nickname);
    }

    @Test
    public void facebookLogout() throws Exception {
        init(facebook);
        facebook(false, Activity.RESULT_OK);
        logout("facebook");
        // Logging out of Facebook must also clear the Facebook SDK's current token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** The test plays the authenticator: it issues a fresh token once the plug-in invalidated the first. */
    private AccountManager loginWithGoogle() throws Exception {
        AccountManager am = AccountManager.get(game);
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, SCOPE, "token-1");
        SharedPreferences auth = game.getSharedPreferences("auth", 0);
        // When a key in "auth" is removed or set to null, getString gives null and token-2 is set;
        // the login then ends holding token-2, as googleLogin checks.
        SharedPreferences.OnSharedPreferenceChangeListener issuer = (prefs, key) -> {
            if (prefs.getString(key, null) == null) am.setAuthToken(account, SCOPE, "token-2");
        };
        auth.registerOnSharedPreferenceChangeListener(issuer);
        init(google);
        platform.login("google", callback);
        // The screen answered must have been started with request code 1601, and its result names
        // the account added above.
        assertEquals(1601, answerScreen(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)));
        assertEquals("ok", answer());
        // Removing the listener keeps it from issuing a token again during a later logout, which
        // googleLogout expects to leave no token.
        auth.unregisterOnSharedPreferenceChangeListener(issuer);
        return am;
    }

    @Test
    public void googleLogin() throws Exception {
        AccountManager am = loginWithGoogle();
        assertEquals("google p@example.com", user.loginType + " " + user.thirdAccount);
        assertEquals("token-2", am.peekAuthToken(account, SCOPE));
    }

    @Test
    public void googleWithoutPlayServices() throws Exception {
        // Removing the package installed by OlderGame makes the Google login fail at once with the
        // exact message below.
        shadowOf(game.getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        init(google);
        platform.login("google", callback);
        assertEquals("no google play services.", answer());
    }

    @Test
    public void googlePickerCancelled() throws Exception {
        init(google);
        platform.login("google", callback);
        // A cancelled picker with no data must reach onCancel rather than onError.
        answerScreen(Activity.RESULT_CANCELED, null);
        assertEquals("cancel", answer());
    }

    @Test
    public void googleLogout() throws Exception {
        AccountManager am = loginWithGoogle();
        logout("google");
        assertNull(am.peekAuthToken(account, SCOPE));
    }

    @Test
    public void anonymousLoginLogout() throws Exception {
        init(guest);
        platform.login("anonymous", callback);
        assertEquals("ok", answer());
        // The anonymous account name is "guest" followed by the openId, so openId 7 gives
        // "anonymous guest7".
        assertEquals("anonymous guest" + user.openId, user.loginType + " " + user.thirdAccount);
        logout("anonymous");
    }
}
