/*
 * Holds one constant, "WA", for use as a log tag.
 */
package com.wa.sdk.wa;

public class LogTags {
    public static final String TAG = "WA";
}
