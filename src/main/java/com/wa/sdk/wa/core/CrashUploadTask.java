/*
 * Runs on the executor to send the first pending crash file through reportCrash, then removes that
 * file from the pending set and clears the uploading flag.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.FileUtil;

import java.io.File;

class CrashUploadTask implements Runnable {

    final CrashHandler crashHandler;

    CrashUploadTask(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        final String crashFilePath = crashHandler.crashFiles.first();
        final WAResult waResult = crashHandler.reportCrash(crashFilePath);
        final int code = waResult.getCode();
        // Codes 200, 4022 and -101 delete the file; any other result only removes it from the
        // pending set and leaves it on disk.
        switch (code) {
            case 200:
            case 4022:
            case -101:
                FileUtil.deleteFile(new File(crashFilePath));
                crashHandler.crashFiles.remove(crashFilePath);
                break;
            default:
                crashHandler.crashFiles.remove(crashFilePath);
                break;
        }
        crashHandler.uploading = false;
    }
}
