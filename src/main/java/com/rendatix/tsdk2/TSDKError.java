/*
 * The errors that the SDK itself reports, each with its code and message.
 */
package com.rendatix.tsdk2;

public enum TSDKError implements Error {
    FAIL_EXCHANGE_SESSION(-200, "fail to exchange session"),
    FAIL_CREATE_ORDER(-201, "fail to create order"),
    FAIL_CANCEL_ORDER(-202, "fail to cancel order"),
    NOT_SUPPORTED(-203, "no component supports this"),
    PRODUCT_NOT_FOUND(-204, "no such product");

    private final int code;
    private final String message;

    TSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
