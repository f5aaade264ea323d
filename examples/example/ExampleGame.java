/*
 * Drives two scripted game sessions under Robolectric, one for each SDK generation, each against a
 * server that start creates before the test and stop shuts down after it. A test calls the SDK and
 * plays the player's part by answering the screen the SDK started for a result. It then pumps the
 * main looper through GameActivity.waitFor until the SDK's asynchronous answers have arrived.
 * Every callback records its text through say, so the count given to waitForAnswers is the total
 * number of callbacks expected so far, not a step index.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.inappbilling.util.StandInStore;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Event;
import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.payment.PaymentComponent;
import com.rendatix.tsdk.plugin.ghwwa.GhwWaCompontent;
import com.rendatix.tsdk2.AppInfo;
import com.rendatix.tsdk2.CharacterInfo;
import com.rendatix.tsdk2.Component;
import com.rendatix.tsdk2.ILogin;
import com.rendatix.tsdk2.IPayment;
import com.rendatix.tsdk2.Platform;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk2.UserInfo;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/**
 * An example game, run under Robolectric (the Android host here) against the server stand-in:
 * mvn -q test -Dtest=ExampleGame. Each step prints what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private StandInServer server;
    private GameActivity game;
    /**
     * Texts of all callbacks in arrival order; its size is what waitForAnswers polls.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume, so GameActivity has already
     * forwarded onStart and onResume to both Platforms before either test calls init.
     */
    @Before
    public void start() throws Exception {
        server = new StandInServer(0);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void say(String answer) {
        System.out.println(answer);
        answers.add(answer);
    }

    /** Answers the screen that the SDK opened last (a login or a store screen) as the player would. */
    private void answerScreen(int resultCode, Intent result) {
        // Takes the next activity that the game started for a result off Robolectric's queue and
        // delivers resultCode and result as that activity's result, which reaches both Platforms
        // through GameActivity.onActivityResult. With nothing queued, reading intent throws a
        // NullPointerException, which is why the older test waits for the store screen to be
        // queued before answering it.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, result);
    }

    /**
     * The boolean is false on timeout; the tests don't check it, so a missed wait lets the script
     * carry on.
     */
    private boolean waitForAnswers(int count) throws InterruptedException {
        return GameActivity.waitFor(() -> answers.size() >= count);
    }

    /**
     * The catalogue that both AppInfos carry; the newer Platform answers PRODUCT_NOT_FOUND for an
     * id missing from it, while the older one still creates an order for such an id.
     */
    private static List<ProductInfo> products() {
        return Arrays.asList(new ProductInfo("coins_500", "500 coins", 500, 4.99, "a bag of coins"),
                new ProductInfo("coins_1200", "1200 coins", 1200, 9.99, "a chest of coins"));
    }

    @Test
    public void newerSdk() throws Exception {
        // The WA SDK reports crashes to this machine's server stand-in.
        WASdkProperties.getInstance().set("sdkRequestBaseUrl", server.url().replaceAll("/$", ""));
        AppInfo appInfo = new AppInfo(1, "app-key", 1, 100, products(), "1.0", "1.0", false, "", "",
                new HashMap<>());
        Platform platform = Platform.getInstance();
        // GhwWaCompontent is the only component, so setup succeeds after its single answer; that
        // answer and the login's are the two awaited after the login screen.
        platform.init(game, appInfo, server.url(), true, new Component.SetupCallback() {
            public void onSuccess() {
                say("setup: ok, products " + appInfo.getProductListString());
            }

            public void onError(int code, String message) {
                say("setup: error " + code + " " + message);
            }
        }, new GhwWaCompontent());

        platform.login(new ILogin.Callback() {
            public void onSuccess(UserInfo user) {
                say("login: openId " + user.openId + ", " + user.loginType + " account " + user.thirdAccount
                        + ", bound " + user.bindAccounts.size());
            }

            public void onError(int code, String message) {
                say("login: error " + code + " " + message);
            }
        });
        // Plays a successful WA login by returning these extras as the screen's result; the
        // Platform sets currentUser before the game's login callback runs.
        answerScreen(Activity.RESULT_OK, new Intent().putExtra(WALoginResult.USER_ID, "wa-1001")
                .putExtra(WALoginResult.TOKEN, "wa-token").putExtra(WALoginResult.PLATFORM, "WINGA")
                .putExtra(WALoginResult.PLATFORM_USER_ID, "player-1"));
        waitForAnswers(2);

        // Stored as the Platform's current character, so the order created below carries this
        // character's server id and game uid.
        platform.reportGameData(new CharacterInfo("s1", "Server 1", "hero-7", "Hero", 12));
        platform.trackEvent("level_up", Collections.singletonMap("level", "12"));
        platform.buyProduct("coins_500", "chest", new IPayment.Callback() {
            public void onSuccess() {
                say("buy: paid");
            }

            public void onError(int code, String message) {
                say("buy: refused " + code + " " + message);
            }
        });
        // The buy answer makes three; after a payment error the Platform sends the order's cancel
        // in the background with no callback, so the server is polled on its own until the order
        // reads cancelled.
        waitForAnswers(3);
        GameActivity.waitFor(() -> "cancelled".equals(server.orderState(server.lastOrderId())));
        say("order " + server.lastOrderId() + " on the server: " + server.orderState(server.lastOrderId()));

        // Answered by clicking the positive button of the latest dialog; if no component took the
        // exit over, onSuccess has already fired.
        platform.exit(new Platform.ExitCallback() {
            public void onSuccess() {
                say("exit: confirmed");
            }

            public void onCancel() {
                say("exit: cancelled");
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five answers: setup, login, buy, order state and exit.
        waitForAnswers(5);
    }

    @Test
    public void olderSdk() throws Exception {
        // Registers the Play Services package with Robolectric's package manager, so a check for
        // that package finds it installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(playServices);
        StandInStore.addProduct("coins_500", "$4.99", 4990000, "USD", "500 coins from the store");
        AppInfo appInfo = new AppInfo(1, "app-key", 1, 100, products(), "1.0", "1.0", false, "", "",
                new HashMap<>());
        List<Event> events = new ArrayList<>();
        com.rendatix.tsdk.Platform platform = com.rendatix.tsdk.Platform.getInstance();
        // Logins are found by component name, so each login below names one of the three login
        // components; buyProduct takes the first PAYMENT component, here the only one.
        platform.init(game, appInfo, server.url(), (event, data) -> {
            System.out.println("event " + event + ": coins_500 at " + appInfo.findProduct("coins_500").getPriceText());
            events.add(event);
        }, new com.rendatix.tsdk.plugin.facebook.Login(), new com.rendatix.tsdk.plugin.google.Login(),
                new com.rendatix.tsdk.plugin.anonymous.Login("guest-key"),
                new com.rendatix.tsdk.plugin.appsflyer.Stat("af-key"),
                new com.rendatix.tsdk.plugin.googleAnalytics.Stat("UA-1"),
                new com.rendatix.tsdk.plugin.chartboost.Stat("cb-app", "cb-signature"),
                new com.rendatix.tsdk.plugin.iab.Payment("base64-key"));
        // Shared by every login and the bind, so each success, cancel or error adds one answer.
        LoginComponent.LoginCallback login = new LoginComponent.LoginCallback() {
            public void onSuccess(UserInfo user) {
                say("login: openId " + user.openId + ", " + user.loginType + " account " + user.thirdAccount
                        + ", bound " + user.bindAccounts.size());
            }

            public void onCancel() {
                say("login: cancelled");
            }

            public void onError(String message) {
                say("login: error " + message);
            }
        };

        // putExtra returns this same Intent, so the bind below changes this Intent's user id in
        // place.
        Intent facebook = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1001")
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_NAME, "Ann");
        platform.login("facebook", login);
        answerScreen(Activity.RESULT_OK, facebook);
        waitForAnswers(1);
        platform.login("anonymous", login);
        waitForAnswers(2);
        // bind still replaces currentUser with the server's answer, but the components don't hear
        // onTSDKUserLoggedIn.
        platform.bind("facebook", login);
        answerScreen(Activity.RESULT_OK, facebook.putExtra(LoginManager.EXTRA_USER_ID, "fb-1002"));
        waitForAnswers(3);
        // Not awaited here; its answer is the fourth, counted by the wait after the Google login.
        platform.logout("anonymous", () -> say("logout: done"));

        // The device's Google account; its account service issues a fresh token once the SDK
        // invalidated the first (the SDK keeps its token in the "auth" preferences).
        Account account = new Account("player@example.com", "com.google");
        AccountManager accounts = AccountManager.get(game);
        shadowOf(accounts).addAccount(account);
        String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
        accounts.setAuthToken(account, scope, "google-token-1");
        // Fires on every change to the auth preferences; a key whose value is now missing counts
        // as the SDK dropping its token, and the account then gets its second token.
        SharedPreferences.OnSharedPreferenceChangeListener issuer = (prefs, key) -> {
            if (prefs.getString(key, null) == null) accounts.setAuthToken(account, scope, "google-token-2");
        };
        game.getSharedPreferences("auth", 0).registerOnSharedPreferenceChangeListener(issuer);
        platform.login("google", login);
        // Returns the account's name as the result of the screen that the Google login started.
        answerScreen(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        waitForAnswers(5);
        game.getSharedPreferences("auth", 0).unregisterOnSharedPreferenceChangeListener(issuer);

        platform.trackEvent("appsFlyer", "level_up", "12");
        platform.trackEvent("googleAnalytics", "level_up", "12");
        GameActivity.waitFor(() -> events.contains(Event.STORE_PRODUCTS_READY));
        platform.buyProduct("coins_500", new PaymentComponent.PayCallback() {
            public void onSuccess() {
                say("buy: paid");
            }

            public void onCancel() {
                say("buy: cancelled");
            }

            public void onError(ErrorCode code) {
                say("buy: error " + code);
            }
        });
        // The payment component gets the order only after createOrder answers in the background,
        // so the test waits for its screen to be queued before answering it.
        GameActivity.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // The player backs out of the store, the sixth answer.
        answerScreen(Activity.RESULT_CANCELED, null);
        waitForAnswers(6);
        // The older Platform sends no cancel when a payment is cancelled, so this prints whatever
        // state the server kept for the order.
        say("order " + server.lastOrderId() + " on the server: " + server.orderState(server.lastOrderId()));
    }
}
