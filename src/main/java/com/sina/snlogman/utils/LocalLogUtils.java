/*
 * Buffers log entries and appends them to daily text files on one background HandlerThread.
 * saveLogToFile posts each entry to that thread, where it joins a pending list. Once the list
 * reaches MAX_NUM entries or MAX_INTERVAL has passed since the last write, the list is swapped for
 * a fresh one and written out. The pending list and lastSaveTime are only touched from runnables
 * on that thread, so no further locking guards them. flushLogCache forces a write, and
 * deleteExpiredLogFilesAsync removes files whose date is more than MAX_DURATION days old.
 */
package com.sina.snlogman.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.snbaselib.FileUtils;
import com.sina.snbaselib.SNBaseLibManager;
import com.sina.snbaselib.log.SinaLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalLogUtils {

    public static String TAG = "__d__";

    /**
     * Epoch millis of the last triggered write. Because it starts at 0, the first check sees a
     * huge delay, so the very first entry is written at once.
     */
    private static long lastSaveTime;

    private static final long MAX_SIZE_ONE_DAY = 1024 * 1024;//1M
    private static final int MAX_ENTRIES = 99;//最多保留多少条日志
    private static final long MAX_INTERVAL = 10 * 1000;//最长阈值
    private static final int MAX_NUM = 200;//最大阈值
    private static final int MAX_DURATION = 5;//最长持续天数
    private static final int LOG_FILE_BUFFER_SIZE = 1024 * 2;
    /**
     * SimpleDateFormat is not thread-safe, but both formatters are only used by code that runs on
     * the LogIoTask thread.
     */
    private static final SimpleDateFormat LOG_DATE_TIME_FORMAT = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]: ", Locale.getDefault());
    private static final SimpleDateFormat LOG_FILE_NAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Capped in-memory history filled by addEntry. It is separate from the pending list that gets
     * written to files.
     */
    private static LogEntryList mLogEntries = new LogEntryList();

    private static File sLogDirectory = null;

    private static class LogEntry {
        final LogLevel mLogLevel;
        final Date mDate;
        public final String mLogText;
        public final Throwable tr;

        public LogEntry(LogLevel logLevel, String text, Throwable throwable) {
            mLogLevel = logLevel;
            tr = throwable;
            mDate = new Date(System.currentTimeMillis());
            if (null == text) {
                mLogText = "null";
            } else {
                mLogText = text;
            }
        }
    }

    /**
     * LogLevel
     */
    public enum LogLevel {
        v("VERBOSE"),
        d("DEBUG"),
        i("INFO"),
        w("WARN"),
        e("ERROR"),
        ;

        private String logLevel;

        LogLevel(String ll) {
            logLevel = ll;
        }

        public String getLogLevel() {
            return logLevel;
        }
    }

    /**
     * 记录日志文件
     * @param type  日志类型
     * @param tr    日志异常
     * @param log   日志
     */
    public static synchronized void saveLogToFile(LogLevel type, Throwable tr, String log) {
        // The synchronized modifier only covers the post. The entry itself is built on the worker
        // thread, so its timestamp is when the task runs, not when this method was called.
        LogIoTask.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogEntry item = new LogEntry(type, log, tr);
                mLogList.add(item);
                if (!isNeedSync()) {
                    return;
                }
                // The full list is handed to saveToFile and replaced, so entries queued afterwards
                // go into a new list rather than the one being written.
                List<LogEntry> list = mLogList;
                mLogList = new ArrayList<LogEntry>();
                saveToFile(list);
            }
        });
    }

    /**
     * Pending entries that have not been written yet. After the first swap it is an ArrayList.
     */
    private static List<LogEntry> mLogList = new LinkedList<LogEntry>();

    /**
     * 异步删除历史过期日志文件
     */
    public static void deleteExpiredLogFilesAsync() {
        LogIoTask.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogFiles();
            }
        });
    }

    private static void deleteExpiredLogFiles() {
        Log.d(TAG, "deleteExpiredLogFiles");
        File logDirectory = getLogDirectory();
        if (null == logDirectory || !logDirectory.isDirectory()) {
            Log.e(TAG, "deleteExpiredLogFiles logDirectory is null or not a directory");
            return;
        }

        Date today = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        int day = c.get(Calendar.DATE);
        // The Calendar is lenient, so a negative day rolls back into the previous month. For
        // example, on day 3, DATE becomes -2 and normalizes to five days earlier.
        c.set(Calendar.DATE, day - MAX_DURATION);
        // Produces a zero-padded yyyy-MM-dd string, so plain string comparison in isExpired orders
        // dates chronologically.
        String expiredDate = LOG_FILE_NAME_FORMAT.format(c.getTime());

        File[] fs = logDirectory.listFiles();
        if (null == fs || fs.length == 0) {
            return;
        }

        for (File child : fs) {
            if (isExpired(child, expiredDate)) {
                Log.d(TAG, "deleteExpiredLogFiles " + child + " delete");
                child.delete();
            }
        }
    }

    /**
     * 异步保存到日志文件。
     */
    private static void saveToFileAsync() {
        LogIoTask.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The pending list is swapped on the LogIoTask thread, after the entries already
                // queued by saveLogToFile.
                List<LogEntry> list = mLogList;
                mLogList = new ArrayList<LogEntry>();
                saveToFile(list);
            }
        });
    }

    private static void saveToFile(List<LogEntry> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            File logDirectory = getLogDirectory();
            if (null == logDirectory) {
                Log.e(TAG, "saveToFile logDirectory is null");
                return;
            }

            Date dt = new Date(System.currentTimeMillis());
            // One base file per day. When it fills, the loop below moves on to numbered siblings.
            String fileNamePattern = "log_" + LOG_FILE_NAME_FORMAT.format(dt) + ".log";
            File result = new File(logDirectory, fileNamePattern);
            if (!result.exists()) {
                result.createNewFile();
            }
            long fileSize = FileUtils.getFileSize(result);
            int i = 1;
            // 文件超过 512K 时依次改用 log_日期_1.log、log_日期_2.log ...
            while (fileSize > 524288L) {
                String fileName = fileNamePattern.replace(".log", "_" + i++ + ".log");
                result = new File(logDirectory, fileName);
                if (!result.exists()) {
                    result.createNewFile();
                }
                fileSize = FileUtils.getFileSize(result);
            }

            // Opened in append mode, so each write adds to the chosen file.
            fileWriter = new FileWriter(result, true);
            bufferedWriter = new BufferedWriter(fileWriter, LOG_FILE_BUFFER_SIZE);
            for (LogEntry item : list) {
                bufferedWriter.write(LOG_DATE_TIME_FORMAT.format(item.mDate));
                bufferedWriter.write(item.mLogText);
                if (null != item.tr) {
                    // When an entry has a throwable, the stack trace goes on its own line after
                    // the message. Every entry ends with CRLF.
                    bufferedWriter.write("\r\n");

                    String stackTraceInfo = "Throwable info: " + Log.getStackTraceString(item.tr);
                    bufferedWriter.write(stackTraceInfo);
                }
                bufferedWriter.write("\r\n");
            }
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.safeClose(bufferedWriter);
            FileUtils.safeClose(fileWriter);
        }
    }

    private static boolean isExpired(File child, String expiredDate) {
        if (child == null || !child.exists()) {
            return false;
        }

        if (TextUtils.isEmpty(expiredDate)) {
            return false;
        }

        try {
            // Skips the four-character "log_" prefix and takes as many characters as the date
            // string has, so rolled files like log_<date>_1.log are judged by the same date. A
            // name shorter than that throws, and the catch then returns true, marking the file for
            // deletion.
            String logTimeString = child.getName().substring(4, expiredDate.length() + 4);
            Log.d(TAG, "isExpired logTime = " + logTimeString);
            return logTimeString.compareTo(expiredDate) < 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private static boolean isNeedSync() {
        long now = System.currentTimeMillis();
        long delayTime = now - lastSaveTime;
        Log.d(TAG, "isNeedSync mLogList.size() = " + mLogList.size() + ";delayTime = " + delayTime);
        // A write is triggered when the list holds at least 200 entries or at least 10 seconds
        // have passed since the last write. lastSaveTime only moves when this returns true.
        if ((mLogList.size() < MAX_NUM) && (delayTime < MAX_INTERVAL)) {
            return false;
        }
        lastSaveTime = now;
        return true;
    }

    public static File getLogDirectory() {
        // The lookup uses double-checked locking on SinaLog.class. If storage is not mounted, the
        // context is null, or an exception is swallowed, the field stays null, so the lookup is
        // retried on the next call.
        if (sLogDirectory == null) {
            synchronized (SinaLog.class) {
                if (sLogDirectory == null) {
                    try {
                        if ("mounted".equals(PrivacyHook.getExternalStorageState())) {
                            Context context = SNBaseLibManager.getInstance().getContext();
                            if (context != null) {
                                // Resolves to a ".log" subdirectory of the app-specific external
                                // files directory.
                                sLogDirectory = context.getExternalFilesDir(".log");
                            }
                        } else {
                            Log.e(TAG, "sdcard not mounted");
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return sLogDirectory;
    }

    private static class LogEntryList extends LinkedList<LogEntry> {

        /**
         * Keeps at most MAX_ENTRIES items. With 99 already stored, adding one removes the oldest,
         * so the size stays at 99.
         */
        private synchronized boolean addEntry(LogEntry logEntry) {
            if (size() >= MAX_ENTRIES) {
                removeFirst();
            }
            return add(logEntry);
        }
    }

    private static void addEntry(LogLevel logLevel, String message) {
        LogEntry logEntry = new LogEntry(logLevel, message, null);
        mLogEntries.addEntry(logEntry);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        flushLogCache();
        LogIoTask.getInstance().quit();
    }

    /**
     * Unlike saveLogToFile, this leaves lastSaveTime unchanged.
     */
    public static void flushLogCache() {
        // Writes whatever is pending, regardless of the size and time thresholds.
        saveToFileAsync();
    }

    /**
     * A single HandlerThread, created lazily through the holder class the first time getInstance
     * is called. Runnables posted here run one at a time, in posting order.
     */
    private static class LogIoTask {
        private HandlerThread mThread;
        private Handler mHandler;

        public static LogIoTask getInstance() {
            return Holder.sInstance;
        }

        private LogIoTask() {
            mThread = new HandlerThread("LogIoTask");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }

        public void post(Runnable runnable) {
            mHandler.post(runnable);
        }

        public void postDelayed(Runnable runnable, long delayMillis) {
            mHandler.postDelayed(runnable, delayMillis);
        }

        public void quit() {
            mThread.quit();
        }

        private static class Holder {
            public static final LogIoTask sInstance = new LogIoTask();
        }
    }
}
