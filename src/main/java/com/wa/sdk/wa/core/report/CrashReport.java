/*
 * Holds one crash's data as three string maps (device, app and SDK info) plus a timestamp,
 * exception text and extra text. Values go in through the put and set methods and are read back by
 * key. getBaseExtInfo joins two device entries and one SDK entry into a newline-separated summary.
 */
package com.wa.sdk.wa.core.report;

import java.util.Map;
import java.util.TreeMap;

/**
 * One cached crash as read back for upload.
 */
public class CrashReport {

    /**
     * A TreeMap keeps the keys sorted; putting an existing key replaces its value, and reading an
     * unknown key gives null.
     */
    private final Map<String, String> deviceInfo = new TreeMap<>();

    private final Map<String, String> appInfo = new TreeMap<>();

    private final Map<String, String> sdkInfo = new TreeMap<>();

    private long timestamp;

    private String exceptionInfo;

    private String extInfo;

    public void putDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }

    public String getDeviceInfo(String key) {
        return deviceInfo.get(key);
    }

    public void putAppInfo(String key, String value) {
        appInfo.put(key, value);
    }

    public String getAppInfo(String key) {
        return appInfo.get(key);
    }

    public void putSdkInfo(String key, String value) {
        sdkInfo.put(key, value);
    }

    public String getSdkInfo(String key) {
        return sdkInfo.get(key);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * The device brand and OS release, and the fingerprint stored at crash time.
     */
    public String getBaseExtInfo() {
        // A missing key shows as the text "null", so with no brand stored the result starts
        // "brand:null".
        return "brand:" + getDeviceInfo("Build.BRAND") + "\nrelease:" + getDeviceInfo("Build.VERSION.RELEASE")
                + "\nextInfo:" + getSdkInfo("extInfo");
    }
}
