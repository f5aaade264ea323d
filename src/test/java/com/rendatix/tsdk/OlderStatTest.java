/*
 * Tests the older SDK's stat plug-ins, AppsFlyer, Google Analytics and Chartboost, through their
 * log output. Robolectric's ShadowLog keeps each line under its tag, and log joins them with
 * newlines so one contains call can search a whole tag. The tests check what init starts, that
 * trackEvent reaches only the component it names, and that Chartboost sees the activity's pause,
 * stop and destroy in order.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

public class OlderStatTest extends OlderGame {
    private final Component appsFlyer = new com.rendatix.tsdk.plugin.appsflyer.Stat("af-key"),
            analytics = new com.rendatix.tsdk.plugin.googleAnalytics.Stat("UA-1"),
            chartboost = new com.rendatix.tsdk.plugin.chartboost.Stat("cb-app", "cb-sig");

    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
        return all.toString();
    }

    @Test
    public void initStartsEveryComponent() {
        init(new com.rendatix.tsdk.plugin.facebook.Login(), appsFlyer, analytics, chartboost);
        String app = game.getPackageName();
        // Each plug-in must log its start with the game's package name or the keys its constructor
        // was given.
        assertTrue(log("FacebookSdk").contains("sdkInitialize " + app));
        assertTrue(log("AppsFlyer").contains("launch " + app + " key=af-key"));
        assertTrue(log("GoogleAnalytics").contains("UA-1 auto activity tracking true"));
        assertTrue(log("Chartboost").contains("start appId=cb-app signature=cb-sig"));
    }

    @Test
    public void trackEventReachesTheNamedComponent() {
        init(appsFlyer, analytics);
        platform.trackEvent("appsFlyer", "level_up", "12");
        // The trailing space keeps "12" exact, so a value such as "120" would not match.
        assertTrue(log("AppsFlyer").contains("event level_up=12 "));
        // An event named for AppsFlyer must not make Google Analytics send anything.
        assertFalse(log("GoogleAnalytics").contains("send"));
        platform.trackEvent("googleAnalytics", "level_up", "12");
        // The event name becomes the hit's category and the value its action, with no label.
        assertTrue(log("GoogleAnalytics").contains("UA-1 send {type=event, category=level_up, action=12, label=null}"));
    }

    @Test
    public void chartboostFollowsTheGame() {
        init(chartboost);
        // Pressing back must finish the game; pause, stop and destroy are then driven through
        // Instrumentation.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(game);
        android.callActivityOnStop(game);
        android.callActivityOnDestroy(game);
        // The three calls must show up on consecutive lines in this order.
        assertTrue(log("Chartboost").contains("onPause GameActivity\nonStop GameActivity\nonDestroy GameActivity"));
    }
}
