// Stand-in for the WA SDK's file utilities.
package com.wa.sdk.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
