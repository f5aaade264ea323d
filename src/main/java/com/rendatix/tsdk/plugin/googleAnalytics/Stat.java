/*
 * Sends analytics hits to Google Analytics for a stat component. onCreate builds the shared static
 * GoogleAnalytics instance and tracker from the tracking id given at construction, and the
 * tracking calls then send hits through those statics, so onCreate must run before any of them. A
 * payment goes out as a transaction hit followed by an item hit, and each is sent both to the main
 * tracker and to a tracker built from an XML resource.
 */
package com.rendatix.tsdk.plugin.googleAnalytics;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.Map;

public class Stat extends StatComponent
{
    static final String TAG = "sg";
    
    /**
     * Static, so every instance shares it and the last onCreate to run replaces the previous
     * value.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    String _trackingId;

    public Stat(String appid)
    {
        super("googleAnalytics");

        _trackingId = appid;
    }

    public void trackEvent(String eventId, String data)
    {
        // The event id becomes the category and the data string the action, with no label.
        tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(eventId)   // Event category (required)
                                    .setAction(data)        // Event action (required)
                                    .setLabel(null)         // Event label
                                    .build());
    }

    public void trackEvent(String eventId, Map<String, String> data)
    {

    }

    public void onCreate()
    {
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(activity);
        // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(_trackingId);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public void trackPayment(ProductInfo info, String orderId)
    {
        // The base class is told of the payment before any hit is built.
        super.onTSDKPayment(info);

        Log.d(TAG, "GoogleAnalytics trackPayment ProductId:" + info.getProductId() + " ProductName:" + info.getName() + " ProductPrice:" + info.getPrice() + " ProductCurrencyCode:" + info.getCurrencyCode() + " OrderId" + orderId);

        // Build and send an Ecommerce Transaction hit.
        sendDataToTwoTrackers(new HitBuilders.TransactionBuilder()
            .setTransactionId(orderId)
            .setAffiliation("In-google Store")
            .setRevenue(info.getPrice())           // Pull from purchase
            .setTax(0)                             // Ignore
            .setShipping(0)                        // Ignore
            .setCurrencyCode(info.getCurrencyCode())
            .build());

        // Build and send a hit for the item detail.
        sendDataToTwoTrackers(new HitBuilders.ItemBuilder()
            .setTransactionId(orderId)                // Pull from purchase
            .setName(info.getName())                  // Pull from purchase
            .setSku(info.getProductId())              // Pull from purchase
            .setCategory("")                          // Ignore
            .setPrice(info.getPrice())                // Pull from purchase
            .setQuantity(1)                           // Ignore
            .setCurrencyCode(info.getCurrencyCode())
            .build());
    }

    /**
     * Sends the same hit map to the static tracker and to the resource-configured tracker.
     */
    private void sendDataToTwoTrackers(Map<String, String> data)
    {
        Tracker tracker_1 = Stat.tracker;
        // A new tracker is built on every call, so one payment creates two of them, one per hit.
        Tracker tracker_2 = Stat.analytics.newTracker(R.xml.ecommerce_tracker);
    
        tracker_1.send(data);
        tracker_2.send(data);
    }
}
