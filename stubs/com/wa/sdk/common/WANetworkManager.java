// Stand-in for the WA SDK's network manager: connectivity from ConnectivityManager and its broadcast.
package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.common.observer.WANetworkObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WANetworkManager {
    private static WANetworkManager instance;
    private final ConnectivityManager cm;
    private final List<WANetworkObserver> observers = new CopyOnWriteArrayList<>();

    private WANetworkManager(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected = isNetworkConnected();
                for (WANetworkObserver o : observers) {
                    o.onNetworkChanged(connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized WANetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WANetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void registerNetworkObserver(WANetworkObserver observer) {
        observers.add(observer);
    }
}
