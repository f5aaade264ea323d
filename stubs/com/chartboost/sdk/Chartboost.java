// Stand-in for the Chartboost ad SDK: logs its start and lifecycle; it shows no ads, so a back press is never its own.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    static final String TAG = "Chartboost";

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "start appId=" + appId + " signature=" + appSignature);
    }

    private static void log(String event, Activity activity) {
        Log.d(TAG, event + " " + activity.getClass().getSimpleName());
    }

    public static void onCreate(Activity activity) { log("onCreate", activity); }
    public static void onStart(Activity activity) { log("onStart", activity); }
    public static void onResume(Activity activity) { log("onResume", activity); }
    public static void onPause(Activity activity) { log("onPause", activity); }
    public static void onStop(Activity activity) { log("onStop", activity); }
    public static void onDestroy(Activity activity) { log("onDestroy", activity); }

    public static boolean onBackPressed() {
        return false;
    }
}
