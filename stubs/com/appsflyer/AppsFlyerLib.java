// Stand-in for the AppsFlyer attribution SDK: logs each report with the key and currency set before it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyer";
    private static String key, currencyCode;

    public static void setAppsFlyerKey(String appsFlyerKey) {
        key = appsFlyerKey;
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "launch " + context.getPackageName() + " key=" + key);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.d(TAG, "event " + eventName + "=" + eventValue + " currency=" + currencyCode + " key=" + key);
    }
}
