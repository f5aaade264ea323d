/*
 * The SDK's entry point for a game. The game hands it its activity, AppInfo, server URL and
 * components; the Platform starts each component, forwards the activity's lifecycle to all of
 * them, and hands the game's calls (login, logout, buy, track, exit) to the component that does
 * them.
 */
package com.rendatix.tsdk2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A single shared instance, like the older Platform, but components are found by the interface
 * they implement rather than by name, and a missing one answers NOT_SUPPORTED instead of throwing.
 */
public class Platform {
    private static final String TAG = "TSDK";
    private static Platform instance;

    public interface ExitCallback {
        void onSuccess();

        void onCancel();
    }

    private AppInfo appInfo;
    private String serverUrl;
    private boolean debugMode;
    /**
     * Empty before init, so lifecycle calls forwarded before init reach no component.
     */
    private List<Component> components = new ArrayList<>();
    private UserInfo currentUser;
    /**
     * Set by reportGameData; its serverId and gameUid go with each order, and both are null when
     * no character was reported.
     */
    private CharacterInfo currentCharacter;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    /**
     * serverUrl ends with "/", so service paths are appended to it. The game hears success once
     * every component has set up, or the first error.
     */
    public void init(Activity activity, AppInfo appInfo, String serverUrl, boolean debugMode,
                     final Component.SetupCallback callback, Component... components) {
        this.appInfo = appInfo;
        this.serverUrl = serverUrl;
        this.debugMode = debugMode;
        this.components = Arrays.asList(components);
        currentUser = null;
        currentCharacter = null;
        for (Component c : components) {
            c.activity = activity;
            c.onCreate();
        }
        // Counts the components that still have to answer setup. Each component's callback counts
        // once, and the first error sets the count to -1 so that every later answer is ignored.
        // Example: with three components, the third success takes the count from 1 to 0 and the
        // game hears onSuccess once; an error from the second sets -1 and the third's success is
        // dropped. With no components the count starts at 0 and the game hears neither answer.
        final int[] waiting = {components.length};
        for (Component c : components) {
            c.onTSDKSetup(appInfo, new Component.SetupCallback() {
                boolean answered;

                public void onSuccess() {
                    if (!answered && waiting[0] > 0) {
                        answered = true;
                        if (--waiting[0] == 0) {
                            callback.onSuccess();
                        }
                    }
                }

                public void onError(int code, String message) {
                    if (!answered && waiting[0] > 0) {
                        answered = true;
                        waiting[0] = -1;
                        callback.onError(code, message);
                    }
                }
            });
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static String getServicePath(String path) {
        return getInstance().serverUrl + path;
    }

    /**
     * Example: getServicePath("pay", "verifyCharge") gives the server URL followed by
     * "pay/verifyCharge".
     */
    public static String getServicePath(String componentName, String method) {
        return getServicePath(componentName + "/" + method);
    }

    /**
     * Logs under the tag TSDK, and only in debug mode.
     */
    public static void debug(String message) {
        if (getInstance().debugMode) {
            Log.d(TAG, message);
        }
    }

    /**
     * Returns the first component that is an instance of type, or null; when several implement it,
     * the order given to init decides which one is used.
     */
    private <T> T find(Class<T> type) {
        for (Component c : components) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    /**
     * currentUser is set and every component hears onTSDKUserLoggedIn before the game's callback
     * runs; errors pass through unchanged.
     */
    public void login(final ILogin.Callback callback) {
        ILogin login = find(ILogin.class);
        if (login == null) {
            callback.onError(TSDKError.NOT_SUPPORTED.getCode(), TSDKError.NOT_SUPPORTED.getMessage());
            return;
        }
        login.login(new ILogin.Callback() {
            public void onSuccess(UserInfo userInfo) {
                currentUser = userInfo;
                each(c -> c.onTSDKUserLoggedIn(userInfo));
                callback.onSuccess(userInfo);
            }

            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * currentUser is cleared only once the logout component reports success.
     */
    public void logout(final ILogout.Callback callback) {
        ILogout logout = find(ILogout.class);
        if (logout == null) {
            callback.onError(TSDKError.NOT_SUPPORTED.getCode(), TSDKError.NOT_SUPPORTED.getMessage());
            return;
        }
        logout.logout(new ILogout.Callback() {
            public void onSuccess() {
                currentUser = null;
                callback.onSuccess();
            }

            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The character is kept for later orders even when no component implements ITrack.
     */
    public void reportGameData(CharacterInfo character) {
        currentCharacter = character;
        for (Component c : components) {
            if (c instanceof ITrack) {
                ((ITrack) c).reportGameData(character.serverId, character.serverName,
                        character.gameUid, character.gameNickname, character.gameLevel);
            }
        }
    }

    /**
     * The Map is passed on as given to every ITrack component, in init order.
     */
    public void trackEvent(String eventId, Map data) {
        for (Component c : components) {
            if (c instanceof ITrack) {
                ((ITrack) c).trackEvent(eventId, data);
            }
        }
    }

    /**
     * Creates the order on the server, then pays it through the payment component. An order that
     * is not paid is cancelled on the server.
     */
    public void buyProduct(final String productId, final String userdata, final IPayment.Callback callback) {
        final IPayment payment = find(IPayment.class);
        final ProductInfo product = appInfo.findProduct(productId);
        // The payment component is checked first, so with neither a payment component nor the
        // product the answer is NOT_SUPPORTED.
        if (payment == null || product == null) {
            TSDKError error = payment == null ? TSDKError.NOT_SUPPORTED : TSDKError.PRODUCT_NOT_FOUND;
            callback.onError(error.getCode(), error.getMessage());
            return;
        }
        final String serverId = currentCharacter == null ? null : currentCharacter.serverId;
        final String gameUid = currentCharacter == null ? null : currentCharacter.gameUid;
        // CreateOrderTask asks the server for an order id; if it fails, the game gets
        // FAIL_CREATE_ORDER with the task's message.
        new CreateOrderTask(product.getCoins(), productId, serverId, gameUid, userdata,
                ((Component) payment).getName(), new CreateOrderTask.CreateOrderIdCallback() {
            public void onError(String error) {
                callback.onError(TSDKError.FAIL_CREATE_ORDER.getCode(), error);
            }

            public void onSuccess(final long orderId) {
                payment.buyProduct(orderId, productId, serverId, gameUid, userdata, new IPayment.Callback() {
                    public void onSuccess() {
                        // Every component hears onTSDKPayment before the game hears success.
                        each(c -> c.onTSDKPayment(product));
                        callback.onSuccess();
                    }

                    public void onError(int code, String message) {
                        // The cancel goes out in the background, with the payment's message as its
                        // reason and no callback, so the game hears the error without waiting for
                        // it.
                        new CancelOrderTask(orderId, message, null).execute();
                        callback.onError(code, message);
                    }
                });
            }
        }).execute();
    }

    public void fetchProductList(IPayment.ProductListCallback callback) {
        // Casting null to Component is allowed, so a missing payment component still reaches the
        // NOT_SUPPORTED answer.
        Component payment = (Component) find(IPayment.class);
        if (payment == null) {
            callback.onError(TSDKError.NOT_SUPPORTED.getCode(), TSDKError.NOT_SUPPORTED.getMessage());
        } else {
            payment.fetchProductList(callback);
        }
    }

    /**
     * The first component that takes the exit over answers the callback; when none does, the exit
     * goes on at once.
     */
    public void exit(ExitCallback callback) {
        // Components are asked in init order; the first whose onBeforeExit returns true owns the
        // callback, and the later ones aren't asked.
        for (Component c : components) {
            if (c.onBeforeExit(callback)) {
                return;
            }
        }
        callback.onSuccess();
    }

    private void each(Consumer<Component> action) {
        for (Component c : components) {
            action.accept(c);
        }
    }

    /**
     * Each lifecycle hook below is passed to every component in init order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(c -> c.onActivityResult(requestCode, resultCode, data));
    }

    public void onStart() {
        each(Component::onStart);
    }

    public void onRestart() {
        each(Component::onRestart);
    }

    public void onResume() {
        each(Component::onResume);
    }

    public void onPause() {
        each(Component::onPause);
    }

    public void onStop() {
        each(Component::onStop);
    }

    public void onDestroy() {
        each(Component::onDestroy);
    }

    public void onBackPressed() {
        each(Component::onBackPressed);
    }

    public void onNewIntent(Intent intent) {
        each(c -> c.onNewIntent(intent));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        each(c -> c.onConfigurationChanged(newConfig));
    }
}
