// Stand-in for the WA SDK's track proxy: logs the heartbeat.
package com.wa.sdk.track;

import android.content.Context;
import android.util.Log;

public class WATrackProxy {
    public static void startHeartBeat(Context context) {
        Log.d("WA", "startHeartBeat");
    }

    public static void stopHeartBeat(Context context) {
        Log.d("WA", "stopHeartBeat");
    }
}
