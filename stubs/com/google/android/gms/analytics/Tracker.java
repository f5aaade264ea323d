// Stand-in for a Google Analytics tracker: logs each hit with its tracking id.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " exception reporting " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " auto activity tracking " + enable);
    }

    /**
     * Only logs the hit; the real tracker sends it to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.d(GoogleAnalytics.TAG, trackingId + " send " + hit);
    }
}
