/*
 * The older SDK's entry point for a game. The game hands it its activity, AppInfo, server URL,
 * event listener and components; the Platform starts each component, forwards the activity's
 * lifecycle to all of them, and hands the game's calls to the component that does them.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.payment.PaymentComponent;
import com.rendatix.tsdk.stat.StatComponent;
import com.rendatix.tsdk2.AppInfo;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk2.RequestHelper;
import com.rendatix.tsdk2.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance, made on the first getInstance; init may run again, and then it
 * replaces the components, listener and server URL and clears the current user.
 */
public class Platform {
    private static Platform instance;

    /**
     * dispatchEvent drops events while no listener is set.
     */
    public interface EventListener {
        void onEvent(Event event, Object data);
    }

    /** The server's answer to a post: its reply when it says ok, else its message. */
    public interface Reply {
        /**
         * May throw JSONException while reading the reply; post turns it into onError with the
         * exception's message.
         */
        void onSuccess(JSONObject reply) throws JSONException;

        void onError(String message);
    }

    private AppInfo appInfo;
    private String serverUrl;
    private EventListener listener;
    /**
     * Empty until init, so lifecycle calls forwarded before init reach nothing and find throws for
     * any lookup.
     */
    private List<Component> components = Arrays.asList();
    /**
     * Set by a successful login or bind and cleared by logout and init; while it is null,
     * buyProduct sends a null openId.
     */
    private UserInfo currentUser;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    /** serverUrl ends with "/", so service paths are appended to it. */
    public void init(Activity activity, AppInfo appInfo, String serverUrl, EventListener listener,
                     Component... components) {
        this.appInfo = appInfo;
        this.serverUrl = serverUrl;
        this.listener = listener;
        this.components = Arrays.asList(components);
        currentUser = null;
        // Each component gets the activity before its onCreate runs, so onCreate can use it.
        for (Component c : components) {
            c.activity = activity;
            c.onCreate();
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Example: with a serverUrl ending in "api/" and the path "common/createOrder", the result
     * ends in "api/common/createOrder".
     */
    public static String getServicePath(String path) {
        return getInstance().serverUrl + path;
    }

    public void dispatchEvent(Event event, Object data) {
        if (listener != null) {
            listener.onEvent(event, data);
        }
    }

    /**
     * Returns the first component of the type whose name matches, or the first of the type when
     * name is null; when none matches it throws IllegalArgumentException, and the caller's
     * callback is never called.
     */
    private Component find(String name, ComponentType type) {
        for (Component c : components) {
            if (c.getType() == type && (name == null || c.getName().equals(name))) {
                return c;
            }
        }
        throw new IllegalArgumentException("no " + type + " component " + name);
    }

    /** A successful login becomes the current user, and every component hears of it. */
    public void login(String componentName, final LoginComponent.LoginCallback callback) {
        ((LoginComponent) find(componentName, ComponentType.LOGIN)).login(userChange(callback, true));
    }

    /**
     * Goes through userChange with loggedIn false, so the bound account's user replaces
     * currentUser without onTSDKUserLoggedIn.
     */
    public void bind(String componentName, LoginComponent.LoginCallback callback) {
        ((LoginComponent) find(componentName, ComponentType.LOGIN)).bind(userChange(callback, false));
    }

    /**
     * Sets currentUser before the game hears the result; with loggedIn true, every component's
     * onTSDKUserLoggedIn runs first, so the components know the new user by the time the game
     * does. Cancel and error pass through unchanged.
     */
    private LoginComponent.LoginCallback userChange(final LoginComponent.LoginCallback callback,
                                                    final boolean loggedIn) {
        return new LoginComponent.LoginCallback() {
            public void onSuccess(UserInfo userInfo) {
                currentUser = userInfo;
                if (loggedIn) {
                    each(Component::onTSDKUserLoggedIn);
                }
                callback.onSuccess(userInfo);
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(String message) {
                callback.onError(message);
            }
        };
    }

    /**
     * currentUser is cleared only once the component reports the logout, just before the game's
     * callback.
     */
    public void logout(String componentName, final LoginComponent.LogoutCallback callback) {
        ((LoginComponent) find(componentName, ComponentType.LOGIN)).logout(() -> {
            currentUser = null;
            callback.onLogout();
        });
    }

    /**
     * Creates the order on the server, then pays it through the payment component; a paid order
     * reaches every stat component.
     */
    public void buyProduct(final String productId, final PaymentComponent.PayCallback callback) {
        // Takes the first PAYMENT component whatever its name; with none, find throws before
        // anything is posted.
        final PaymentComponent payment = (PaymentComponent) find(null, ComponentType.PAYMENT);
        ProductInfo known = appInfo.findProduct(productId);
        // An id that the AppInfo lacks still gets its order; the payment component refuses it.
        final ProductInfo product = known != null ? known : new ProductInfo(productId, productId, 0, 0, "");
        JSONObject params = new JSONObject();
        try {
            params.put("openId", currentUser == null ? null : currentUser.openId);
            params.put("productId", productId);
            params.put("coins", product.getCoins());
            params.put("payType", payment.getName());
        } catch (JSONException e) {
            // A failed put answers ERROR_UNKNOWN at once, and no order is created.
            callback.onError(ErrorCode.ERROR_UNKNOWN);
            return;
        }
        // The order must exist before payment starts, since the payment component needs the
        // server's orderId; a server or network failure reaches the game as ERROR_UNKNOWN.
        post("common/createOrder", params, new Reply() {
            public void onSuccess(JSONObject reply) throws JSONException {
                // getLong throws when the reply has no orderId; post then calls onError, which
                // also answers ERROR_UNKNOWN.
                final long orderId = reply.getLong("orderId");
                payment.buyProduct(orderId, product, new PaymentComponent.PayCallback() {
                    public void onSuccess() {
                        // Stat components record the payment, with the orderId as text, before the
                        // game hears success.
                        each(c -> {
                            if (c instanceof StatComponent) {
                                ((StatComponent) c).trackPayment(product, String.valueOf(orderId));
                            }
                        });
                        callback.onSuccess();
                    }

                    // Cancel and error are passed on unchanged; this Platform sends nothing to the
                    // server for them.
                    public void onCancel() {
                        callback.onCancel();
                    }

                    public void onError(ErrorCode code) {
                        callback.onError(code);
                    }
                });
            }

            public void onError(String message) {
                callback.onError(ErrorCode.ERROR_UNKNOWN);
            }
        });
    }

    /** The stat component of that name and every stat component that tracks all. */
    private List<StatComponent> statsFor(String componentName) {
        // Example: trackEvent("appsFlyer", ...) reaches the stat named appsFlyer plus every stat
        // whose trackAll is true; a name that matches no stat still reaches the trackAll ones, and
        // nothing is thrown.
        List<StatComponent> stats = new ArrayList<>();
        for (Component c : components) {
            if (c instanceof StatComponent && (c.getName().equals(componentName) || ((StatComponent) c).trackAll())) {
                stats.add((StatComponent) c);
            }
        }
        return stats;
    }

    public void trackEvent(String componentName, String eventId, String data) {
        for (StatComponent stat : statsFor(componentName)) {
            stat.trackEvent(eventId, data);
        }
    }

    public void trackEvent(String componentName, String eventId, Map<String, String> data) {
        for (StatComponent stat : statsFor(componentName)) {
            stat.trackEvent(eventId, data);
        }
    }

    /** Posts params to the server's service at path in the background; answers on the UI thread. */
    public void post(final String path, final JSONObject params, final Reply reply) {
        // doInBackground runs off the UI thread and onPostExecute on it, with the error field
        // carrying the failure text between them.
        new AsyncTask<Void, Void, JSONObject>() {
            String error;

            protected JSONObject doInBackground(Void... unused) {
                try {
                    JSONObject jo = RequestHelper.doPost(getServicePath(path), params);
                    // A reply whose ok is false gives its message, or "server error" when it has
                    // none; a reply lacking ok makes getBoolean throw, and the catch keeps that
                    // exception's message.
                    if (jo.getBoolean("ok")) {
                        return jo;
                    }
                    error = jo.optString("message", "server error");
                } catch (Exception e) {
                    error = e.getMessage();
                }
                return null;
            }

            protected void onPostExecute(JSONObject jo) {
                try {
                    // A null result means doInBackground stored an error; a JSONException thrown
                    // by the reply's onSuccess is also turned into onError with its message.
                    if (jo != null) {
                        reply.onSuccess(jo);
                        return;
                    }
                } catch (JSONException e) {
                    error = e.getMessage();
                }
                reply.onError(error);
            }
        }.execute();
    }

    /**
     * Runs the action on the components in the order init received them.
     */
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
}
