// Stand-in for the WA SDK's HTTP response.
package com.wa.sdk.common.http;

public class HttpResult<T> {
    private final int responseCode;
    private final T responseData;

    public HttpResult(int responseCode, T responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public T getResponseData() {
        return responseData;
    }
}
