/*
 * Resolves the directory that holds log files and checks whether its filesystem has room before a
 * write. The directory is looked up lazily under a class lock and cached. The space check reads
 * StatFs for the path and treats any failure as no space.
 */
package com.sina.snlogman.slog;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.sina.snbaselib.FileUtils;
import com.sina.snbaselib.SNBaseLibManager;

import java.io.File;

public class LogUtil {
    private static File sLogDirectory;
    private static final long SPACE_LIMIT = 50 * 1024 * 1024;//缓存空间超过50M才可以写文件

    public static File getLogDirectory() {
        // Lock-free fast path; while the field is still null, for example because storage was
        // unusable, every call retries the lookup.
        if (sLogDirectory != null) {
            return sLogDirectory;
        }

        synchronized (LogUtil.class) {
            if (sLogDirectory == null) {

                try {
                    if (FileUtils.isSDCardUsable()) {
                        Context appContext = SNBaseLibManager.getInstance().getContext();
                        if (appContext != null) {
                            sLogDirectory = appContext.getExternalFilesDir(".auto_log");
                        }
                    } else {
                        Log.e(Slog.TAG, "sdcard not mounted");
                    }
                } catch (Exception e) {
                    Log.e(Slog.TAG, "getLogDirectory Exception ", e);
                }
            }
        }

        return sLogDirectory;
    }

    public static boolean hasSpace(final String path) {
        try {
            long availableSpace = getAvailableCacheSpace(path);

            // Strictly greater, so exactly 52428800 free bytes counts as too little.
            return availableSpace > SPACE_LIMIT;
        } catch (Exception e) {
            Log.e(Slog.TAG, "hasSpace Exception ", e);
        }

        return false;
    }

    private static long getAvailableCacheSpace(final String dir) {
        StatFs statFs = new StatFs(dir);
        long blockSize;
        long availableBlocks;

        // API 18 added the long-returning getters; older releases fall back to the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            //noinspection deprecation
            blockSize = statFs.getBlockSize();
            //noinspection deprecation
            availableBlocks = statFs.getAvailableBlocks();
        }

        // For example, 20000 free blocks of 4096 bytes give 81920000 bytes, which passes the 50 MB
        // limit.
        return availableBlocks * blockSize;
    }
}
