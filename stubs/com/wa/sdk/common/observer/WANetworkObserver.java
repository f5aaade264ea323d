// Stand-in for the WA SDK's network observer.
package com.wa.sdk.common.observer;

public interface WANetworkObserver {
    void onNetworkChanged(boolean connected);
}
