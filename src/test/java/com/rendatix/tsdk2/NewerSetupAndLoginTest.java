/*
 * Setup, login, insedLogin and logout tests for the ghw component. Logins go through the WA login
 * screen, answered by answerLogin, and then through the server, so those answers are waited for. A
 * cancelled screen and logout are checked at once. The extras that answerLogin sends (user id
 * wa-1, platform WINGA, platform user id player-1) are what the user fields are checked against.
 */
package com.rendatix.tsdk2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;

import example.GameActivity;
import org.json.JSONObject;
import org.junit.Test;

public class NewerSetupAndLoginTest extends GhwGame {
    @Test
    public void setupPricesProductsAndStartsWa() {
        // Setup was answered exactly once, during startGame.
        assertEquals(Arrays.asList("setup"), answers);
        assertEquals("$5.0", platform.getAppInfo().getProducts().get(0).getPriceText());
        assertTrue(waLog().contains("initialize"));
        // A second onTSDKSetup call answers again rather than being ignored.
        ghw.onTSDKSetup(platform.getAppInfo(), new Heard("setup again"));
        assertEquals(Arrays.asList("setup", "setup again"), answers);
    }

    @Test
    public void loginExchangesWaAccountForUser() throws Exception {
        UserInfo user = login();
        assertSame(user, platform.getCurrentUser());
        // These come from the PLATFORM and PLATFORM_USER_ID extras sent by answerLogin.
        assertEquals("WINGA player-1", user.loginType + " " + user.thirdAccount);
        assertNotNull(user.session);
        // The bound account pairs the type ghw with the WA user id extra.
        assertEquals("ghw wa-1", user.bindAccounts.get(0).type + " " + user.bindAccounts.get(0).accountId);
        assertTrue(user.latestServers.isEmpty() && user.thirdProfile.isEmpty());
    }

    @Test
    public void cancelledLoginScreen() {
        platform.login(new Heard("login"));
        // A cancelled screen is answered at once with -100, with no wait.
        answerLogin(Activity.RESULT_CANCELED, null);
        assertTrue(answers.contains("login error -100 cancel"));
    }

    @Test
    public void refusedWaToken() throws Exception {
        platform.login(new Heard("login"));
        // A null token still comes back with RESULT_OK. The -200 error and the empty current user
        // show the exchange was refused.
        answerLogin(Activity.RESULT_OK, null);
        assertTrue(GameActivity.waitFor(() -> answers.contains("login error -200 invalid ghw token")));
        assertNull(platform.getCurrentUser());
    }

    @Test
    public void insedLoginBindsLoggedInUser() throws Exception {
        UserInfo user = login();
        Heard heard = new Heard("insed");
        ghw.insedLogin(user, heard);
        answerLogin(Activity.RESULT_OK, "wa-token");
        assertTrue(GameActivity.waitFor(() -> answers.contains("insed")));
        // Binding returns a user with the same openId and session as the logged-in one.
        assertEquals(user.openId + user.session, heard.user.openId + heard.user.session);
    }

    @Test
    public void insedLoginOfUnknownUserOrWithServerDown() throws Exception {
        UserInfo stranger = new UserInfo();
        stranger.openId = 99;
        stranger.session = "s3ss10n==";
        ghw.insedLogin(stranger, new Heard("insed"));
        // peek leaves the intent pending, so answerLogin below can still answer it. Its extInfo
        // JSON carries the session as appToken.
        String extInfo = shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("extInfo");
        assertEquals(stranger.session, new JSONObject(extInfo).getString("appToken"));
        answerLogin(Activity.RESULT_OK, "wa-token");
        // The server has no user with openId 99, so the binding fails with -400 and names that id.
        assertTrue(GameActivity.waitFor(() -> answers.contains("insed error -400 no user 99")));
        server.stop();
        ghw.insedLogin(stranger, new Heard("down"));
        answerLogin(Activity.RESULT_OK, "wa-token");
        // With the server stopped the code is still -400, and the next check makes sure the
        // message is not the text null.
        assertTrue(GameActivity.waitFor(() -> answers.stream().anyMatch(a -> a.startsWith("down error -400 "))));
        assertFalse(answers.contains("down error -400 null"));
    }

    @Test
    public void logoutClearsUser() throws Exception {
        login();
        // The platform user id is the PLATFORM_USER_ID extra, and logout clears it along with the
        // current user.
        assertEquals("player-1", ghw.getPlatformUserId());
        platform.logout(new Heard("logout"));
        assertTrue(answers.contains("logout"));
        assertNull(platform.getCurrentUser());
        assertNull(ghw.getPlatformUserId());
    }
}
