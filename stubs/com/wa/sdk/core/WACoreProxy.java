// Stand-in for the WA SDK's core proxy: installs the crash handler, logs the game's data.
package com.wa.sdk.core;

import android.content.Context;
import android.util.Log;

import com.wa.sdk.wa.core.CrashHandler;

public class WACoreProxy {
    public static void initialize(Context context) {
        CrashHandler.getInstance().init(context);
        Log.d("WA", "initialize");
    }

    public static void setDebugMode(boolean debug) {
        Log.d("WA", "setDebugMode " + debug);
    }

    public static void setServerId(String serverId) {
        Log.d("WA", "setServerId " + serverId);
    }

    public static void setLevel(int level) {
        Log.d("WA", "setLevel " + level);
    }

    public static void setGameUserId(String gameUserId) {
        Log.d("WA", "setGameUserId " + gameUserId);
    }
}
