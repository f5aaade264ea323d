/*
 * Why a payment of the older SDK failed.
 */
package com.rendatix.tsdk;

public enum ErrorCode {
    NOT_SUPPORT, ERROR_WAIT, PRODUCT_ID_NOT_EXIST, ERROR_NEED_VERIFY, ERROR_NEED_CONSUME, ERROR_UNKNOWN
}
