/*
 * Reports installs and purchases to AppsFlyer. onCreate sets the key given to the constructor and
 * sends the first tracking call. trackPayment sets the product's currency, then sends a "purchase"
 * event through the string trackEvent, with the price as its text value.
 */
package com.rendatix.tsdk.plugin.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.Map;

public class Stat extends StatComponent {
    String _appsFlyerKey;
    final static String TAG = "sg";
    public Stat(String appsFlyerKey){
        super("appsFlyer");
        _appsFlyerKey = appsFlyerKey;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerLib.setAppsFlyerKey(_appsFlyerKey);
        AppsFlyerLib.sendTracking(activity.getApplicationContext());
    }

    @Override
    public void trackEvent(String eventType, String data) {
        AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), eventType, data);
        Log.d(TAG, "appsflyer_event name:" + eventType + " value:" + data);
    }

    @Override
    public void trackEvent(String eventType, Map<String, String> map) {

    }

    @Override
    public void trackPayment(ProductInfo productInfo, String orderId) {
        // The base class records the payment first; then the AppsFlyer reporting follows.
        super.onTSDKPayment(productInfo);
        AppsFlyerLib.setCurrencyCode(productInfo.getCurrencyCode());
        trackEvent("purchase", String.valueOf(productInfo.getPrice()));
    }
}
