/*
 * Sits in WAPayProxy's package so tests elsewhere can set its static paid flag.
 */
package com.wa.sdk.pay;

public class TestStore {
    public static void setPaid(boolean paid) {
        WAPayProxy.paid = paid;
    }
}
