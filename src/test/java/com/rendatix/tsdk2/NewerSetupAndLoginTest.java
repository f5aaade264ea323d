package com.rendatix.tsdk2;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.Arrays;

import example.GameActivity;
import org.junit.Test;

public class NewerSetupAndLoginTest extends GhwGame {
    @Test
    public void setupPricesProductsAndStartsWa() {
        assertEquals(Arrays.asList("setup"), answers);
        assertEquals("$5.0", platform.getAppInfo().getProducts().get(0).getPriceText());
        assertTrue(waLog().contains("initialize"));
    }

    @Test
    public void loginExchangesWaAccountForUser() throws Exception {
        UserInfo user = login();
        assertSame(user, platform.getCurrentUser());
        assertEquals("WINGA player-1", user.loginType + " " + user.thirdAccount);
        assertNotNull(user.session);
        assertEquals("ghw wa-1", user.bindAccounts.get(0).type + " " + user.bindAccounts.get(0).accountId);
        assertTrue(user.latestServers.isEmpty() && user.thirdProfile.isEmpty());
    }

    @Test
    public void cancelledLoginScreen() {
        platform.login(new Heard("login"));
        answerLogin(Activity.RESULT_CANCELED, null);
        assertTrue(answers.contains("login error -100 cancel"));
    }

    @Test
    public void refusedWaToken() throws Exception {
        platform.login(new Heard("login"));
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
        assertEquals(user.openId + user.session, heard.user.openId + heard.user.session);
    }

    @Test
    public void insedLoginOfUnknownUser() throws Exception {
        UserInfo stranger = new UserInfo();
        stranger.openId = 99;
        ghw.insedLogin(stranger, new Heard("insed"));
        answerLogin(Activity.RESULT_OK, "wa-token");
        assertTrue(GameActivity.waitFor(() -> answers.contains("insed error -400 no user 99")));
    }

    @Test
    public void logoutClearsUser() throws Exception {
        login();
        assertEquals("player-1", ghw.getPlatformUserId());
        platform.logout(new Heard("logout"));
        assertTrue(answers.contains("logout"));
        assertNull(platform.getCurrentUser());
        assertNull(ghw.getPlatformUserId());
    }
}
