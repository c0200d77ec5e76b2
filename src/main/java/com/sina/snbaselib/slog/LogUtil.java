/*
 * Finds and caches the external directory that holds the log files, and checks whether the file
 * system holding a path has more than 50 MiB free. Slog uses both before it appends to a log file.
 */
package com.sina.snbaselib.slog;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.sina.snbaselib.FileUtils;
import com.sina.snbaselib.SNBaseLibManager;

import java.io.File;

public class LogUtil {
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final long SPACE_LIMIT = 50 * 1024 * 1024;

    private static File sLogDirectory;

    /**
     * Double-checked: the lock is taken only while the cache is null, so a failed lookup (no
     * usable storage, no context or a null result from getExternalFilesDir) is retried on the next
     * call.
     */
    public static File getLogDirectory() {
        if (sLogDirectory != null) {
            return sLogDirectory;
        }

        synchronized (LogUtil.class) {
            if (sLogDirectory == null) {
                try {
                    if (FileUtils.isSDCardUsable()) {
                        Context context = SNBaseLibManager.getInstance().getContext();
                        if (context != null) {
                            sLogDirectory = context.getExternalFilesDir(".auto_log");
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

    /**
     * True only when free space is strictly above the limit; any exception, such as a StatFs
     * failure on a bad path, counts as no space.
     */
    public static boolean hasSpace(String path) {
        try {
            long avaliableSpace = getAvailableCacheSpace(path);
            if (avaliableSpace > SPACE_LIMIT) {
                return true;
            }
        } catch (Exception e) {
            Log.e(Slog.TAG, "hasSpace Exception ", e);
        }

        return false;
    }

    /**
     * Free bytes equal available blocks times block size, e.g. 100,000 blocks of 4096 bytes give
     * 409,600,000 bytes; the long getters exist only from API 18, so older devices use the int
     * ones.
     */
    private static long getAvailableCacheSpace(String path) {
        StatFs statFs = new StatFs(path);
        long availableBlocks;
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = statFs.getAvailableBlocksLong();
            blockSize = statFs.getBlockSizeLong();
        } else {
            availableBlocks = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        }

        return availableBlocks * blockSize;
    }
}
