/*
 * Base class for pluggable SDK components. Each has a fixed name and a set of no-op lifecycle
 * hooks that subclasses override as needed, and each must implement onTSDKSetup. exchangeSession
 * runs an ExchangeSessionTask that posts to a service path built from this component's name. By
 * default, fetchProductList hands back the product list from the platform's current AppInfo.
 */
package com.rendatix.tsdk2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

public abstract class Component {

    private final String name;
    /**
     * Starts null and is never assigned in this class.
     */
    protected Activity activity = null;

    public String getName() {
        return name;
    }

    public Component(String name) {
        this.name = name;
    }

    public interface SetupCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    public void onCreate() {
    }

    public void onTSDKUserLoggedIn(UserInfo userInfo) {
    }

    public void onTSDKPayment(ProductInfo pInfo) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBeforeExit(Platform.ExitCallback callback) {
        return false;
    }

    protected void exchangeSession(ILogin.Callback callback, JSONObject params) {
        ExchangeSessionTask task = new ExchangeSessionTask(this, callback, params);
        task.execute();
    }

    abstract public void onTSDKSetup(AppInfo appInfo, SetupCallback callback);

    public void fetchProductList(IPayment.ProductListCallback callback) {
        // Requires the Platform to hold an AppInfo already; onSuccess is called synchronously and
        // onError is never called.
        callback.onSuccess(Platform.getInstance().getAppInfo().getProducts());
    }
}
