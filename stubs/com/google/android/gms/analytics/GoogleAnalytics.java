// Stand-in for Google Analytics: makes trackers from an id or from a tracker xml (<string name="ga_trackingId">).
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new GoogleAnalytics(app);
        return instance;
    }

    /**
     * Only logs the period here; the real library dispatches queued hits at that interval.
     */
    public void setLocalDispatchPeriod(int seconds) {
        Log.d(TAG, "local dispatch period " + seconds + " s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker newTracker(int configResId) {
        XmlResourceParser xml = context.getResources().getXml(configResId);
        try {
            for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e == XmlPullParser.START_TAG && "string".equals(xml.getName())
                        && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    return newTracker(xml.nextText());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("unreadable tracker xml", e);
        } finally {
            xml.close();
        }
        throw new Resources.NotFoundException("no ga_trackingId in tracker xml");
    }
}
