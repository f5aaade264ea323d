/*
 * Base class for the older SDK's components. Each has a name and a type, gets the game's activity
 * from the Platform, and has no-op hooks that subclasses override as needed.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;

import com.rendatix.tsdk2.ProductInfo;

public abstract class Component {
    private final String name;
    private final ComponentType type;
    protected Activity activity;

    public Component(String name, ComponentType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ComponentType getType() {
        return type;
    }

    public void onCreate() {
    }

    public void onTSDKUserLoggedIn() {
    }

    public void onTSDKPayment(ProductInfo pInfo) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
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
}
