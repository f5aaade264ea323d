/*
 * Starts Chartboost with the app id and signature given to the constructor. Each activity
 * lifecycle call goes to the base class first and is then forwarded to Chartboost. The event and
 * payment tracking hooks take no action.
 */
package com.rendatix.tsdk.plugin.chartboost;

import com.chartboost.sdk.Chartboost;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.Map;

public class Stat extends StatComponent {
    String _appId;
    String _signature;
    final static String TAG = "sg";
    public Stat(String appId, String signature){
        super("chartboost");
        _appId = appId;
        _signature = signature;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting with the id and signature comes before Chartboost.onCreate, so the library is
        // set up before it gets lifecycle calls.
        Chartboost.startWithAppId(activity, _appId, _signature);
        Chartboost.onCreate(activity);
    }

    @Override
    public void trackEvent(String eventType, String data) {

    }

    @Override
    public void trackEvent(String eventType, Map<String, String> map) {

    }

    @Override
    public void trackPayment(ProductInfo productInfo, String orderId) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Chartboost.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(activity);
    }

    @Override
    public void onBackPressed() {
        // Chartboost.onBackPressed returns true when it consumed the press, for example by closing
        // a shown ad; only otherwise does the base class handle the back press.
        if (!Chartboost.onBackPressed()){
            super.onBackPressed();
        }
    }
}
