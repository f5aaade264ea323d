/*
 * Payment tests on top of GhwGame. Each buy reports a character, buys coins_500 and waits for the
 * expected answer string. TestStore.setPaid decides whether the WA pay flow reports the order as
 * paid. The server's order state is checked too, and the product list is compared with the AppInfo
 * given at setup.
 */
package com.rendatix.tsdk2;

import static org.junit.Assert.*;

import com.wa.sdk.pay.TestStore;

import example.GameActivity;
import org.junit.After;
import org.junit.Test;

public class NewerPaymentTest extends GhwGame {
    @After
    public void unpay() {
        // The paid flag is static, so without this reset paidOrder would leave it set for the next
        // test.
        TestStore.setPaid(false);
    }

    private void buy(String answer) throws Exception {
        platform.reportGameData(new CharacterInfo("s1", "Server 1", "hero-7", "Hero", 12));
        platform.buyProduct("coins_500", "chest", new Heard("buy"));
        assertTrue(GameActivity.waitFor(() -> answers.contains(answer)));
    }

    @Test
    public void unpaidOrderIsCancelled() throws Exception {
        login();
        buy("buy error 402 unpaid");
        // The order state is polled rather than asserted at once.
        assertTrue(GameActivity.waitFor(() -> "cancelled".equals(server.orderState(server.lastOrderId()))));
    }

    @Test
    public void paidOrder() throws Exception {
        TestStore.setPaid(true);
        login();
        buy("buy");
        assertEquals("created", server.orderState(server.lastOrderId()));
    }

    @Test
    public void buyingWithoutLogin() throws Exception {
        // Without a logged-in user the buy fails with -201.
        buy("buy error -201 user is not logged");
    }

    @Test
    public void productListIsTheAppInfos() {
        Heard heard = new Heard("list");
        platform.fetchProductList(heard);
        AppInfo app = platform.getAppInfo();
        assertSame(app.getProducts(), heard.products);
        // The fields come in the order ProductInfo got them, then the price text set at setup.
        // Each product ends with "|".
        assertEquals("coins_500:500 coins:500:4.99:a bag of coins:$5.0|", app.getProductListString());
        assertSame(heard.products.get(0), app.findProduct("coins_500"));
        assertNull(app.findProduct("coins_9"));
        assertEquals("mail", app.getClientOption("support"));
    }
}
