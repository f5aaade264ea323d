package com.rendatix.tsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.inappbilling.util.StandInStore;
import com.rendatix.tsdk2.AppInfo;
import com.rendatix.tsdk2.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import example.GameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/**
 * A game of the older SDK against the server stand-in, on a device with Play services and a
 * store that sells the game's product.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OlderGame {
    protected StandInServer server;
    protected GameActivity game;
    protected final Platform platform = Platform.getInstance();
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = new StandInServer(0);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        // Installing a PackageInfo under the Play services name is the device state that
        // OlderLoginTest removes to test login without Play services.
        shadowOf(game.getPackageManager()).installPackage(playServices);
        // The store's description differs from the catalogue's, so tests can tell which source a
        // product field came from.
        StandInStore.addProduct("coins_500", "€4.99", 4990000, "EUR", "500 coins from the store");
    }

    /** The game hands its components to the Platform. */
    protected void init(Component... components) {
        // The catalogue holds one product whose id matches the store's product, which billing
        // tests buy by that id.
        AppInfo appInfo = new AppInfo(1, "app-key", 1, 100, Arrays.asList(
                new ProductInfo("coins_500", "500 coins", 500, 4.99, "a bag of coins")),
                "1.0", "1.0", false, "", "", new HashMap<>());
        platform.init(game, appInfo, server.url(), (event, data) -> events.add(event), components);
    }

    @After
    public void stopGame() {
        server.stop();
    }
}
