/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it collects device,
 * package and SDK details into three sorted maps, writes a readable log and a JSON cache file
 * under the external cache directory, and then passes the exception on. init must run first: it
 * keeps the application context, chains the earlier handler, registers a network observer and
 * queues a scan for cached files. uploadCrashFiles queues a CrashUploadTask for the pending files,
 * which calls reportCrash to rebuild one report from its JSON, sign it with MD5 and post it, while
 * the uploading flag blocks a second task.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.SdkInfo;
import com.wa.sdk.wa.core.report.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static CrashHandler instance = null;

    /**
     * These three maps are refilled by handleCrash on each crash and then read by saveCrashLog and
     * cacheCrash; uploads read the JSON cache instead of these maps.
     */
    private SortedMap<String, String> deviceInfo = new TreeMap<>();

    private SortedMap<String, String> appInfo = new TreeMap<>();

    private SortedMap<String, String> sdkInfo = new TreeMap<>();

    /**
     * The handler that was installed before init. Each crash is passed on to it after this class
     * records it, so the earlier crash handling still runs; it is null when none was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The application context stored by init; it is null until then, and handleCrash reads package
     * info through it.
     */
    Context context;

    /**
     * Paths of cached reports waiting for upload, kept in string order so first() gives the
     * smallest path; for names in one directory that carry the zero-padded timestamp, this means
     * the oldest comes first. scanCrashFiles clears it before a rescan.
     */
    SortedSet<String> crashFiles = new TreeSet<>();

    /**
     * Set once by init; uploadCrashFiles does nothing before then, and later init calls only
     * rescan.
     */
    private boolean initialized = false;

    /**
     * Blocks overlapping uploads: uploadCrashFiles sets it before queuing a task, and
     * CrashUploadTask clears it when the task finishes.
     */
    boolean uploading = false;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        // Creation runs under the class lock, so concurrent first calls still share one instance.
        synchronized (CrashHandler.class) {
            if (instance == null) {
                instance = new CrashHandler();
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Records the crash first, while the process is still alive, and then lets the crash
        // continue.
        handleCrash(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        } else {
            // With no earlier handler, waits two seconds so logging can finish, then ends the
            // process with a non-zero exit status.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(LogTags.TAG, "error : ", e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Collection must come before both writes, because saveCrashLog and cacheCrash only read the
     * maps. It returns false only for a null throwable, and uncaughtException ignores the result.
     */
    private boolean handleCrash(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // collect device info.
        collectDeviceInfo();

        // collect app info.
        collectPackageInfo(context);

        // collect sdk info.
        collectSdkInfo();

        // dump crash log.
        saveCrashLog(ex);

        // Unlike the text log, the JSON cache also carries the SDK map, and this copy is the one
        // later uploaded.
        cacheCrash(ex);

        return true;
    }

    /**
     * Builds a plain-text report of the device map, the app map and the stack trace, and writes it
     * to log/crash in the external cache directory. Returns the file name, or null when the
     * directory cannot be created or the write throws.
     */
    private String saveCrashLog(Throwable ex) {
        String fileName = null;
        StringBuffer sb = new StringBuffer();
        sb.append("Device information:\n");
        Set<Map.Entry<String, String>> entries = deviceInfo.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        sb.append("\nApplication information:\n");
        entries = appInfo.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        sb.append("\nError information:\n");
        sb.append(stackTraceToString(ex));

        try {
            // Builds names of the form crash_yyyy_MM_dd_HH_mm_ss_SSSS.log. The fields are
            // zero-padded and ordered from largest to smallest, so names sort by time and differ
            // per millisecond.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault());
            String timestamp = sdf.format(new Date(System.currentTimeMillis()));
            fileName = "crash_" + timestamp + ".log";

            if (FileUtil.hasExternalStorage()){
                String path = "/log/crash";
                File dir = new File(FileUtil.getExternalCacheDir(context), path);
                if(!dir.exists()){
                    if(!dir.mkdirs()){
                        return null;
                    }
                }

                try (FileOutputStream fos = new FileOutputStream(new File(dir, fileName))) {
                    // Encodes with the platform default charset.
                    fos.write(sb.toString().getBytes());
                }
            }

        } catch (Exception e) {
            fileName = null;
            Log.e(LogTags.TAG, "an error occur while writing file...", e);
        }
        return fileName;
    }

    private void collectDeviceInfo() {
        deviceInfo.put("Build.HARDWARE", Build.HARDWARE);
        deviceInfo.put("Build.MANUFACTURER", Build.MANUFACTURER);
        deviceInfo.put("Build.FINGERPRINT", Build.FINGERPRINT);
        deviceInfo.put("Build.BOARD", Build.BOARD);
        deviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        deviceInfo.put("Build.DEVICE", Build.DEVICE);
        deviceInfo.put("Build.MODEL", Build.MODEL);
        deviceInfo.put("Build.BOOTLOADER", Build.BOOTLOADER);
        deviceInfo.put("Build.BRAND", Build.BRAND);

        // Before Lollipop only the older CPU_ABI pair exists; from Lollipop on, the full ABI list
        // is joined. For example, {arm64-v8a, armeabi-v7a} becomes "arm64-v8a,armeabi-v7a,", and
        // after the last comma is dropped it becomes "[arm64-v8a,armeabi-v7a]".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            deviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
            deviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
        } else {
            try {
                String[] supportedABIS = Build.SUPPORTED_ABIS;
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (String s : supportedABIS) {
                    sb.append(s).append(",");
                }
                sb.deleteCharAt(sb.lastIndexOf(","));
                sb.append("]");
                deviceInfo.put("Build.SUPPORTED_ABIS", sb.toString());
            } catch (NoSuchFieldError ne) {
                try {
                    deviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
                    deviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
                } catch (Exception e2) {
                }
            }
        }

        deviceInfo.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        deviceInfo.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    private void collectPackageInfo(Context ctx) {
        String versionName;
        String versionCode;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the literal text null, so later string use of
                // the value does not meet a null.
                versionName = pi.versionName == null ? "null" : pi.versionName;
                versionCode = String.valueOf(pi.versionCode);

                appInfo.put("packageName", pi.packageName);
                appInfo.put("versionName", versionName);
                appInfo.put("versionCode", versionCode);

            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appInfo stays empty or keeps what an earlier crash put there, and the
            // report is still written.
            Log.e(LogTags.TAG, "an error occured when collect package info", e);
        }
    }

    /**
     * Prints the throwable and then each cause in turn. For an exception A caused by B, the output
     * is A's trace, which already lists B under Caused by, followed by B's own trace again.
     */
    private String stackTraceToString(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serializes the three maps, a timestamp and the stack trace into one JSON object under the
     * keys device, app, sdk, timestamp and exception, which is the layout loadReport reads back.
     * Writes it as crash_<stamp>.cache under crash/cache and returns only the file name, or null
     * if building the JSON or writing throws.
     */
    private String cacheCrash(Throwable ex) {
        String cacheFilePath = null;
        JSONObject jsonObject = new JSONObject();
        FileOutputStream fos = null;
        try {
            JSONObject device = new JSONObject();
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                device.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("device", device);

            JSONObject app = new JSONObject();
            for (Map.Entry<String, String> entry : appInfo.entrySet()) {
                app.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("app", app);

            JSONObject sdk = new JSONObject();
            for (Map.Entry<String, String> entry : sdkInfo.entrySet()) {
                sdk.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("sdk", sdk);
            jsonObject.putOpt("timestamp", WAUtil.getCurrentTimestamp());
            jsonObject.putOpt("exception", stackTraceToString(ex));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault());
            String timestamp = sdf.format(new Date(System.currentTimeMillis()));
            String fileName = "crash_" + timestamp + ".cache";
            if (FileUtil.hasExternalStorage()) {
                String path = "/crash/cache";
                File dir = new File(FileUtil.getExternalCacheDir(context), path);
                if (!dir.exists()) {
                    // If mkdirs fails, the stream below throws and the general catch logs it as a
                    // write error.
                    dir.mkdirs();
                }

                fos = new FileOutputStream(new File(dir, fileName));
                fos.write(jsonObject.toString().getBytes());
                fos.close();
            }
            cacheFilePath = fileName;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, "an error occurred while writing file..." + LogUtil.getStackTrace(e));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheFilePath;
    }

    /**
     * Reads one cached report. An empty or unparsable file is deleted and null is returned, which
     * reportCrash turns into code -101.
     */
    private JSONObject readCrashReport(String crashFilePath) {
        JSONObject jsonObject = null;
        final String crashCacheFileContent = readFileContent(crashFilePath);

        if (StringUtil.isEmpty(crashCacheFileContent)) {
            FileUtil.deleteFile(new File(crashFilePath));
        } else {
            try {
                jsonObject = new JSONObject(crashCacheFileContent);
            } catch (JSONException e) {
                e.printStackTrace();
                FileUtil.deleteFile(new File(crashFilePath));
            }
        }
        return jsonObject;
    }

    /**
     * Rebuilds a CrashReport from the JSON layout written by cacheCrash. Missing sections are
     * skipped, a missing timestamp reads as 0 and a missing exception reads as an empty string.
     */
    private CrashReport loadReport(String crashFilePath) {
        CrashReport cr = null;
        final JSONObject report = readCrashReport(crashFilePath);

        if (null != report) {
            cr = new CrashReport();
            JSONObject jsonObject = report.optJSONObject("device");
            if (jsonObject != null) {
                final Iterator<String> deviceKeys = jsonObject.keys();
                while (deviceKeys.hasNext()) {
                    final String key = deviceKeys.next();
                    cr.putDeviceInfo(key, jsonObject.optString(key));
                }
            }

            jsonObject = report.optJSONObject("app");
            if (jsonObject != null) {
                final Iterator<String> appKeys = jsonObject.keys();
                while (appKeys.hasNext()) {
                    final String key = appKeys.next();
                    cr.putAppInfo(key, jsonObject.optString(key));
                }
            }

            jsonObject = report.optJSONObject("sdk");
            if ((jsonObject != null)) {
                final Iterator<String> sdkKeys = jsonObject.keys();
                while (sdkKeys.hasNext()) {
                    final String key = sdkKeys.next();
                    cr.putSdkInfo(key, jsonObject.optString(key));
                }
            }

            cr.setTimestamp(report.optLong("timestamp"));
            cr.setExceptionInfo(report.optString("exception"));

            // Appends the SDK fingerprint as read at upload time, not the one stored in the cached
            // sdk section.
            cr.setExtInfo(cr.getBaseExtInfo() + "\n" + "sdkFinger:" + WASdkProperties.getInstance().getSdkFingerId());
        }
        return cr;
    }

    /**
     * Loads one cached file, signs it, posts it and maps the outcome to a WAResult. The result is
     * -101 when the file gives no report, -205 for a signing failure or an IO or JSON error, and
     * 400 for any non-200 HTTP status; otherwise it holds the server body's code and message.
     */
    WAResult reportCrash(String crashFilePath) {
        final CrashReport cr = loadReport(crashFilePath);
        WAResult waResult = null;
        if (null == cr) {
            waResult = new WAResult(-101, "Can't get crash info");
        } else {
            StringBuilder sb = new StringBuilder();
            // The signature input is these values joined with no separators, in this fixed order.
            // appKey is part of this input but is not among the parameters sent.
            sb.append(cr.getSdkInfo("sdkId"))
                    .append(cr.getSdkInfo("sdkVer"))
                    .append(cr.getSdkInfo("patchId"))
                    .append(cr.getSdkInfo("patchVer"))
                    .append(WASdkProperties.getInstance().getOS())
                    .append(cr.getDeviceInfo("Build.VERSION.SDK_INT"))
                    .append(cr.getDeviceInfo("Build.MODEL"))
                    .append(cr.getAppInfo("packageName"))
                    .append(cr.getAppInfo("versionName"))
                    .append(cr.getAppInfo("versionCode"))
                    .append(cr.getSdkInfo("clientId"))
                    .append(cr.getSdkInfo("appId"))
                    .append(cr.getSdkInfo("appKey"))
                    .append(cr.getSdkInfo("userId"))
                    .append(cr.getTimestamp());

            String osign;
            try {
                osign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
                return new WAResult(-205, "Get MD5 signature failed");
            }

            // The raw TreeMap keeps the parameters sorted by name.
            SortedMap params = new TreeMap<>();
            params.put("sdkId", cr.getSdkInfo("sdkId"));
            params.put("sdkVer", cr.getSdkInfo("sdkVer"));
            params.put("patchId", cr.getSdkInfo("patchId"));
            params.put("patchVer", cr.getSdkInfo("patchVer"));
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("osVersion", cr.getDeviceInfo("Build.VERSION.SDK_INT"));
            params.put("mobileModel", cr.getDeviceInfo("Build.MODEL"));
            params.put("packageId", cr.getAppInfo("packageName"));
            params.put("packageVerName", cr.getAppInfo("versionName"));
            params.put("packageVerCode", cr.getAppInfo("versionCode"));
            params.put("clientId", cr.getSdkInfo("clientId"));
            params.put("appId", cr.getSdkInfo("appId"));
            params.put("userId", cr.getSdkInfo("userId"));
            params.put("crashTimestamp", cr.getTimestamp());
            params.put("exceptionInfo", cr.getExceptionInfo());
            params.put("extInfo", cr.getExtInfo());
            params.put("osign", osign);

            waResult = new WAResult();
            try {
                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/crash_report.do";
                final HttpResult<String> response = HttpRequest.httpPostRequest(LogTags.TAG, url, params);
                final String stringData = response.getResponseData();

                LogUtil.d(LogTags.TAG, "Report crash log " + crashFilePath + " --response data:" + stringData);
                // On HTTP 200 the code and message come from the body, and a missing code reads as
                // 0.
                if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                    final JSONObject jsonObject = new JSONObject(stringData);
                    final int code = jsonObject.optInt("code");
                    final String message = jsonObject.optString("message");
                    waResult.setCode(code);
                    waResult.setMessage(message);
                } else {
                    waResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                    waResult.setMessage("Http request error");
                }
            } catch (IOException | JSONException e) {
                LogUtil.e(LogTags.TAG, "Report crash log " + crashFilePath + " IOException:" + LogUtil.getStackTrace(e));
                waResult.setCode(-205);
                waResult.setMessage(LogUtil.getStackTrace(e));
            }
        }
        return waResult;
    }

    /**
     * Reads values from WASdkProperties at crash time; the extInfo entry here holds the SDK
     * fingerprint id.
     */
    private void collectSdkInfo() {
        sdkInfo.put("sdkVer", SdkInfo.VERSION);
        sdkInfo.put("sdkId", WASdkProperties.getInstance().getSdkId());
        sdkInfo.put("patchId", String.valueOf(WASdkProperties.getInstance().getPatchId()));
        sdkInfo.put("patchVer", String.valueOf(WASdkProperties.getInstance().getPatchVersion()));
        sdkInfo.put("clientId", WASdkProperties.getInstance().getClientId());
        sdkInfo.put("appId", WASdkProperties.getInstance().getSdkAppId());
        sdkInfo.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        sdkInfo.put("userId", WASdkProperties.getInstance().getUserId());
        sdkInfo.put("extInfo", WASdkProperties.getInstance().getSdkFingerId());
    }

    final void scanCrashFiles() {
        // Empties the pending set and, only when external storage is present, queues a
        // CrashFileScanTask holding this handler on the shared executor.
        crashFiles.clear();
        if (FileUtil.hasExternalStorage()) {
            WAExecutor.getInstance().addExecTask(
                    new CrashFileScanTask(this)
            );
        }
    }

    /**
     * Queues at most one upload task at a time, and only after init, with files pending and a
     * connected network; each task sends a single file.
     */
    final void uploadCrashFiles() {
        if (uploading) {
            return;
        }
        if (initialized) {
            if (!crashFiles.isEmpty()) {
                if (WANetworkManager.getInstance(context).isNetworkConnected()) {
                    uploading = true;
                    WAExecutor.getInstance().addExecTask(
                            new CrashUploadTask(this)
                    );
                }
            }
        }
    }

    /**
     * Returns the whole file as a string, or null for an empty path, a missing file or a read
     * error.
     */
    private String readFileContent(final String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String content = null;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            // Decodes with the platform default charset.
            content = byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }

    /**
     * Created with this handler and registered with the network manager in init.
     */
    private WANetworkObserver networkObserver = new CrashNetworkObserver(this);

    /**
     * The first call puts this handler in front of the existing default one, registers the
     * observer and scans; later calls only rescan. The application context is kept instead of ctx,
     * so an Activity passed in is not held.
     */
    public void init(Context ctx) {
        if (initialized) {
            scanCrashFiles();
        } else {
            context = ctx.getApplicationContext();
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            WANetworkManager.getInstance(context).registerNetworkObserver(networkObserver);
            scanCrashFiles();
            initialized = true;
        }
    }

}
