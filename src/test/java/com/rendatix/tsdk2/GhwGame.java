/*
 * Base for the Robolectric tests of the newer Platform with the ghw component. Before each test it
 * starts a local StandInServer, points the WA SDK's request base URL at it, builds and resumes a
 * GameActivity, and initialises the Platform with one product and the ghw component. After each
 * test it stops the server. Tests call the Platform, answer the WA login screen with answerLogin,
 * and wait with GameActivity.waitFor. They then check the strings that Heard callbacks add to
 * answers and the messages logged under the WA tag.
 */
package com.rendatix.tsdk2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rendatix.tsdk.plugin.ghwwa.GhwWaCompontent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import example.GameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import server.StandInServer;

/** A game that hands the ghw component to the newer Platform, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GhwGame {
    protected StandInServer server;
    protected ActivityController<GameActivity> host;
    protected GameActivity game;
    protected final GhwWaCompontent ghw = new GhwWaCompontent();
    protected final Platform platform = Platform.getInstance();
    /**
     * Every callback answer, in the order heard. The setup callback adds "setup" during startGame,
     * so any test that compares the whole list sees that entry first.
     */
    protected final List<String> answers = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // Android's runtime always has a default handler, which the crash handler hands on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // A no-op handler goes in only when none exists, so a handler set earlier is kept,
            // such as the recording one from CrashHandlerTest's @BeforeClass.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        }
        server = new StandInServer(0);
        WASdkProperties.getInstance().set("sdkRequestBaseUrl", server.url().replaceFirst("/$", ""));
        // setup() takes the activity through create, start and resume, so the game is in the
        // foreground before the Platform is initialised.
        host = Robolectric.buildActivity(GameActivity.class).setup();
        game = host.get();
        // The one product, coins_500 at 4.99, is what the payment and product-list tests buy and
        // compare against.
        AppInfo appInfo = new AppInfo(1, "app-key", 1, 100, Arrays.asList(
                new ProductInfo("coins_500", "500 coins", 500, 4.99, "a bag of coins")),
                "1.0", "1.0", false, "", "", Map.of("support", "mail"));
        platform.init(game, appInfo, server.url(), true, new Component.SetupCallback() {
            public void onSuccess() {
                answers.add("setup");
            }

            public void onError(int code, String message) {
                // A failed setup is recorded with its code, so tests comparing answers would see
                // it instead of "setup".
                answers.add("setup error " + code);
            }
        }, ghw);
    }

    @After
    public void stopGame() {
        server.stop();
    }

    /** Answers the WA login screen that the SDK opened last. */
    protected void answerLogin(int resultCode, String token) {
        Intent result = new Intent().putExtra(WALoginResult.USER_ID, "wa-1").putExtra(WALoginResult.TOKEN, token)
                .putExtra(WALoginResult.PLATFORM, "WINGA").putExtra(WALoginResult.PLATFORM_USER_ID, "player-1");
        // getNextStartedActivityForResult takes the next pending started-for-result intent off the
        // list, so each call answers exactly one screen. The result goes back with that screen's
        // request code.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, result);
    }

    /** Logs in through the WA login screen and the server; returns the current user. */
    protected UserInfo login() throws Exception {
        platform.login(new Heard("login"));
        answerLogin(Activity.RESULT_OK, "wa-token");
        // The login answer arrives only after the server exchange, so the current user is read
        // after "login" is heard.
        GameActivity.waitFor(() -> answers.contains("login"));
        return platform.getCurrentUser();
    }

    /** What the WA stand-in logged. */
    protected List<String> waLog() {
        // Only the message text is kept, in logging order, so tests can compare plain strings such
        // as "initialize".
        return ShadowLog.getLogsForTag("WA").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Hears the SDK's answers to the game as "<name>", "<name> error <code> <message>" or "<name> cancel". */
    protected class Heard implements ILogin.Callback, ILogout.Callback, IPayment.Callback,
            IPayment.ProductListCallback, GhwWaCompontent.Callback, Platform.ExitCallback, Component.SetupCallback {
        final String name;
        /**
         * Filled by the UserInfo success callback, so a test can compare the user it was given.
         */
        UserInfo user;
        List<ProductInfo> products;

        Heard(String name) {
            this.name = name;
        }

        /**
         * Stores the user, then records the bare name as any success does.
         */
        public void onSuccess(UserInfo user) {
            this.user = user;
            onSuccess();
        }

        /**
         * Stores the product list before recording the name; productListIsTheAppInfos reads it
         * back by identity.
         */
        public void onSuccess(List<ProductInfo> products) {
            this.products = products;
            onSuccess();
        }

        public void onSuccess() {
            answers.add(name);
        }

        public void onError(int code, String message) {
            answers.add(name + " error " + code + " " + message);
        }

        public void onCancel() {
            answers.add(name + " cancel");
        }
    }
}
