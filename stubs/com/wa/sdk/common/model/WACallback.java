// Stand-in for the WA SDK's request callback.
package com.wa.sdk.common.model;

public interface WACallback<T> {
    void onSuccess(int requestCode, String requestUrl, T data);

    void onCancel();

    void onError(int requestCode, String requestUrl, T data, Throwable error);
}
