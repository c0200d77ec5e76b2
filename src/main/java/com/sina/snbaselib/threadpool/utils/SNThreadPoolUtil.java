/*
 * Watchdog helpers: naming the calling class from the stack, and keeping snthreadpool.log in the
 * app cache directory, which initWatchDogFile deletes and saveToWatchDogFile extends by one line
 * per call.
 */
package com.sina.snbaselib.threadpool.utils;

import android.text.TextUtils;

import com.sina.snbaselib.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SNThreadPoolUtil {

    public static String getPreElementsName() {
        // Index 2 skips the frame of the overload below and of this method, so element 2 is the
        // class that called this method.
        return getPreElementsName(2);
    }

    public static String getPreElementsName(int index) {
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        // With fewer than index + 1 frames, the requested frame does not exist, so "unknown" is
        // returned.
        if (elements.length < index + 1) {
            return "unknown";
        }
        return elements[index].getClassName();
    }

    public static String getCacheLogFile() {
        File cacheDir = FileUtils.getCacheDirectory();
        if (cacheDir == null) {
            return "";
        }
        return cacheDir.getAbsolutePath()
                + File.separator
                + "snthreadpool.log";
    }

    public static void initWatchDogFile() {
        File f = new File(getCacheLogFile());
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    public static void saveToWatchDogFile(String s) throws FileNotFoundException, IOException {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        File f = new File(getCacheLogFile());
        // Creation errors are only printed; the append stream below then creates the file itself
        // or throws FileNotFoundException.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter writer = null;
        try {
            // Append mode keeps earlier lines, and closing in finally flushes the buffer even when
            // a write throws.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true)));
            writer.write(s);
            writer.write("\n");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

}
