package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.inappbilling.util.IabHelper;
import com.google.android.inappbilling.util.PaidStore;
import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.payment.PaymentComponent;
import com.rendatix.tsdk.plugin.anonymous.Login;
import com.rendatix.tsdk.plugin.iab.Payment;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk2.UserInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import example.GameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Google Play billing: store setup after login, buying (unpaid, unknown, paid) and tracking the payment. */
public class BillingTest extends OlderGame implements LoginComponent.LoginCallback, PaymentComponent.PayCallback {
    /**
     * Holds "paid", "cancel", a login error message or an ErrorCode name; JUnit makes a new
     * instance per test, so it starts null each time.
     */
    private String got;

    @Before
    public void logIn() throws Exception {
        init(new Login("key"), new Payment("key"), new com.rendatix.tsdk.plugin.appsflyer.Stat("af-key"),
                new com.rendatix.tsdk.plugin.googleAnalytics.Stat("UA-1"));
        platform.login("anonymous", this);
        // Waiting for STORE_PRODUCTS_READY means the store's data has been copied before any test
        // reads or buys a product.
        await(() -> events.contains(Event.STORE_PRODUCTS_READY));
    }

    @After
    public void resetStore() throws Exception {
        PaidStore.setPaid(false);
        IabHelper store = new IabHelper(game, "");
        // A paid test leaves coins_500 owned; consuming it keeps that purchase from carrying into
        // the next test.
        store.queryInventoryAsync(false, null, (r, inv) -> {
            if (inv.getPurchase("coins_500") != null) store.consumeAsync(inv.getPurchase("coins_500"), (p, x) -> { });
        });
        // Runs the queued main-thread work so the query and any consume finish before the flag is
        // cleared.
        ShadowLooper.idleMainLooper();
        // mIsBilling is private and static, so reflection is needed and set takes null as its
        // target.
        Field billing = Payment.class.getDeclaredField("mIsBilling");
        billing.setAccessible(true);
        billing.set(null, false);
    }

    @Test
    public void setupCopiesStoreProducts() {
        ProductInfo p = platform.getAppInfo().findProduct("coins_500");
        assertEquals(4.99, p.getPrice(), 1e-9);
        // The expected description is the store's text, not the catalogue's "a bag of coins",
        // which shows that setup overwrote it.
        assertEquals("€4.99 EUR 500 coins from the store", p.getPriceText() + " " + p.getCurrencyCode() + " " + p.getDescription());
    }

    @Test
    public void unpaidCancelsOrder() throws Exception {
        // With the store in unpaid mode the purchase ends in onCancel, and the server's order must
        // be cancelled as well.
        buyAndAnswer();
        await(() -> got != null);
        assertEquals("cancel", got);
        assertEquals("cancelled", server.orderState(server.lastOrderId()));
    }

    @Test
    public void unknownProductCancelsOrder() throws Exception {
        // gems_9 is not in the catalogue: the test waits until the created order is cancelled,
        // then expects the ErrorCode name from onError.
        platform.buyProduct("gems_9", this);
        await(() -> "cancelled".equals(server.orderState(server.lastOrderId())));
        assertEquals("PRODUCT_ID_NOT_EXIST", got);
    }

    @Test
    public void paidIsVerifiedTrackedAndConsumed() throws Exception {
        PaidStore.setPaid(true);
        buyAndAnswer();
        await(() -> got != null);
        assertEquals("paid", got);
        long order = server.lastOrderId();
        assertEquals("paid", server.orderState(order));
        assertTrue(logs("AppsFlyer").contains("event purchase=4.99 currency=EUR key=af-key"));
        String ga = logs("GoogleAnalytics");
        // Hits are checked for "UA-1" and for "UA-00000000-1", each with a transaction and an item
        // hit whose transactionId equals the server's order id.
        for (String id : new String[]{"UA-1", "UA-00000000-1"}) {
            for (String hit : new String[]{" send {type=transaction", " send {type=item"}) {
                assertTrue(id + hit, ga.contains(id + hit + ", transactionId=" + order));
                // (?s) lets the dots span lines, and [^}]* keeps the match inside one hit's
                // braces, so currencyCode=EUR must belong to that same hit.
                assertTrue(id + hit, ga.matches("(?s).*" + Pattern.quote(id + hit) + "[^}]*currencyCode=EUR}.*"));
            }
        }
        // Consuming is logged after the paid callback, so the test waits for it instead of
        // checking right away.
        await(() -> logs("plugin-payment-iab-tsdk").contains("Successful consume of sku coins_500"));
    }

    private void buyAndAnswer() throws Exception {
        platform.buyProduct("coins_500", this);
        // Waits until the purchase screen is started, then answers it RESULT_OK with an empty
        // intent; PaidStore's setting decides paid or unpaid.
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(l -> all.append(l.msg).append('\n'));
        return all.toString();
    }

    /**
     * Asserting waitFor's result makes a timeout fail the test instead of letting it go on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(GameActivity.waitFor(done));
    }

    /**
     * Login success is ignored here; setup waits for the store event instead.
     */
    public void onSuccess(UserInfo user) {
    }

    /**
     * Login and payment errors both land here as text; payment error codes come through the
     * ErrorCode overload below.
     */
    public void onError(String message) {
        got = message;
    }

    public void onSuccess() {
        got = "paid";
    }

    public void onCancel() {
        got = "cancel";
    }

    public void onError(ErrorCode code) {
        got = code.name();
    }
}
