/*
 * Scans the external cache dir's crash/cache folder, adds the absolute path of each file ending in
 * ".cache" to the handler's crashFiles, then asks the handler to upload.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.utils.FileUtil;

import java.io.File;

class CrashFileScanTask implements Runnable {

    final CrashHandler crashHandler;

    CrashFileScanTask(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        File[] files = new File(FileUtil.getExternalCacheDir(crashHandler.context), "crash/cache").listFiles();
        // listFiles gives null when the folder is missing or cannot be read; then nothing is added
        // and no upload starts.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".cache")) {
                crashHandler.crashFiles.add(file.getAbsolutePath());
            }
        }
        crashHandler.uploadCrashFiles();
    }
}
