/*
 * Retries crash upload on connectivity: a change to connected calls the handler's
 * uploadCrashFiles, and a change to disconnected does nothing.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.observer.WANetworkObserver;

class CrashNetworkObserver implements WANetworkObserver {

    final CrashHandler crashHandler;

    CrashNetworkObserver(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        if (connected) {
            crashHandler.uploadCrashFiles();
        }
    }
}
