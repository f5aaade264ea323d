package com.google.android.inappbilling.util;

/** Test only: makes the stand-in store answer purchases paid. */
public class PaidStore {
    public static void setPaid(boolean on) {
        StandInStore.paid = on;
    }
}
