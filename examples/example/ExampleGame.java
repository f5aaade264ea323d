package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
    private final List<String> answers = new ArrayList<>();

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
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, result);
    }

    private boolean waitForAnswers(int count) throws InterruptedException {
        return GameActivity.waitFor(() -> answers.size() >= count);
    }

    private static List<ProductInfo> products() {
        return Arrays.asList(new ProductInfo("coins_500", "500 coins", 500, 4.99, "a bag of coins"),
                new ProductInfo("coins_1200", "1200 coins", 1200, 9.99, "a chest of coins"));
    }

    @Test
    public void newerSdk() throws Exception {
        WASdkProperties.getInstance().set("sdkRequestBaseUrl", server.url() + "wa");
        AppInfo appInfo = new AppInfo(1, "app-key", 1, 100, products(), "1.0", "1.0", false, "", "",
                new HashMap<>());
        Platform platform = Platform.getInstance();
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
        answerScreen(Activity.RESULT_OK, new Intent().putExtra(WALoginResult.USER_ID, "wa-1001")
                .putExtra(WALoginResult.TOKEN, "wa-token").putExtra(WALoginResult.PLATFORM, "WINGA")
                .putExtra(WALoginResult.PLATFORM_USER_ID, "player-1"));
        waitForAnswers(2);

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
        waitForAnswers(3);
        GameActivity.waitFor(() -> "cancelled".equals(server.orderState(server.lastOrderId())));
        say("order " + server.lastOrderId() + " on the server: " + server.orderState(server.lastOrderId()));

        platform.exit(new Platform.ExitCallback() {
            public void onSuccess() {
                say("exit: confirmed");
            }

            public void onCancel() {
                say("exit: cancelled");
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAnswers(5);
    }
}
