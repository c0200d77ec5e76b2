/*
 * Buffers log entries in memory and appends them in batches to dated text files in the app's
 * external files directory, and deletes old files. Every file operation and every access to the
 * pending list runs as a task on one background HandlerThread, so saveLogToFile, flushLogCache and
 * deleteExpiredLogFilesAsync only post work and return. A batch is written once 200 entries are
 * pending or 10 seconds have passed since the last write, and flushLogCache writes regardless. The
 * directory is looked up lazily and cached once found.
 */
package com.sina.snbaselib.log.utils;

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
     * Pending-entry count that triggers a write in isNeedSync.
     */
    private static final int MAX_NUM = 200;
    /**
     * Age limit in days from which deleteExpiredLogFiles computes its cutoff date.
     */
    private static final int MAX_DURATION = 5;
    /**
     * Pending entries not yet written; read, appended and swapped only inside tasks on the
     * LogIoTask thread.
     */
    private static List<LogEntry> mLogList = new LinkedList<>();
    /**
     * Milliseconds since the last write after which the next saved entry triggers a write.
     */
    private static final long MAX_INTERVAL = 10000;
    private static final int MAX_ENTRIES = 99;
    private static final SimpleDateFormat LOG_DATE_TIME_FORMAT = new SimpleDateFormat(
            "[yyyy-MM-dd HH:mm:ss.SSS]: ", Locale.getDefault());
    /**
     * Per-day size budget; saveToFile moves to a numbered file once the current one exceeds half
     * of it, 524288 bytes.
     */
    private static final long MAX_SIZE_ONE_DAY = 1024 * 1024;
    /**
     * The zero-padded, fixed-width day format lets isExpired compare dates as plain strings.
     */
    private static final SimpleDateFormat LOG_FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());
    private static final int LOG_FILE_BUFFER_SIZE = 2 * 1024;

    /**
     * Cached by getLogDirectory; stays null until storage is mounted and a context is available.
     */
    private static File sLogDirectory = null;
    private static LogEntryList mLogEntries = new LogEntryList();
    /**
     * Starts at 0, so the first entry ever saved is written at once because the elapsed time is
     * huge.
     */
    private static long lastSaveTime;

    /**
     * The entry is built and appended on the background thread, so its mDate is when the task
     * runs. If isNeedSync agrees, the pending list is swapped for a fresh one before writing, so
     * entries queued later start a new batch.
     */
    public static synchronized void saveLogToFile(final LogLevel type, final Throwable tr, final String content) {
        LogIoTask.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogEntry entry = new LogEntry(type, content, tr);
                mLogList.add(entry);
                if (!isNeedSync()) {
                    return;
                }
                List<LogEntry> temp = mLogList;
                mLogList = new ArrayList<>();
                saveToFile(temp);
            }
        });
    }

    public enum LogLevel {
        /**
         * The priority constants for the println method; use Log.v.
         */
        v("VERBOSE"),
        /**
         * The priority constants for the println method; use Log.d.
         */
        d("DEBUG"),
        /**
         * The priority constants for the println method; use Log.i.
         */
        i("INFO"),
        /**
         * The priority constants for the println method; use Log.w.
         */
        w("WARN"),
        /**
         * The priority constants for the println method; use Log.e.
         */
        e("ERROR"),
        fatal("fatal");

        private String logLevel;

        LogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public String getLogLevel() {
            return this.logLevel;
        }
    }

    /**
     * BgHandler线程
     */
    private static class LogIoTask {
        private HandlerThread mThread;
        private Handler mHandler;

        /**
         * Lazily created single instance through the holder idiom; its one thread runs posted
         * tasks serially in posting order, which keeps mLogList confined to that thread.
         */
        public static LogIoTask getInstance() {
            return Holder.sInstance;
        }

        private static class Holder {
            public static final LogIoTask sInstance = new LogIoTask();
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
    }

    /**
     * LogIoTask获得一个task
     */
    public static void deleteExpiredLogFilesAsync() {

        LogIoTask.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogFiles();
            }
        });
    }

    /**
     * 删除5天前的log文件
     */
    private static void deleteExpiredLogFiles() {
        Log.d(TAG, "deleteExpiredLogFiles");
        File logDirectory = getLogDirectory();
        if (logDirectory == null || !logDirectory.isDirectory()) {
            Log.e(TAG, "deleteExpiredLogFiles logDirectory is null or not a directory");
            return;
        }
        // Steps back MAX_DURATION days; Calendar is lenient by default, so a day below 1 rolls
        // into the previous month, e.g. the 3rd becomes the 28th of a prior 30-day month.
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, day - MAX_DURATION);
        date = calendar.getTime();
        String fileName = LOG_FILE_NAME_FORMAT.format(date);

        // Files dated strictly before the cutoff are deleted, so files from the cutoff day up to
        // today are kept.
        File[] files = logDirectory.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (isExpired(file, fileName)) {
                    Log.d(TAG, "deleteExpiredLogFiles " + file + " delete");
                    file.delete();
                }
            }
        }
    }

    /**
     * LogIoTask容器中，post task
     *
     * @param list 需要保存的日志
     */
    private static void saveToFileAsync() {
        LogIoTask.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The pending list is swapped on the LogIoTask thread, after the entries already
                // queued by saveLogToFile.
                List<LogEntry> list = mLogList;
                mLogList = new ArrayList<>();
                saveToFile(list);
            }
        });
    }

    /**
     * 保存到本地文件logfile
     *
     * @param list 日志列表
     */
    private static void saveToFile(List<LogEntry> list) {
        // An empty batch creates no file.
        if (list == null || list.isEmpty()) {
            return;
        }
        BufferedWriter writer = null;
        Date date = null;
        FileWriter fileWriter = null;
        try {
            File logFile;
            File logDirectory = getLogDirectory();
            // The batch is dropped here, since the caller has already detached it from mLogList.
            if (logDirectory == null) {
                Log.e(TAG, "saveToFile logDirectory is null");
                return;
            }
            // One timestamp serves the whole batch: it names the file and prefixes every line.
            date = new Date(System.currentTimeMillis());
            String logFileName = "log_" + LOG_FILE_NAME_FORMAT.format(date) + ".log";
            logFile = new File(logDirectory, logFileName);

            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // 文件过大时依次改用带序号的文件 log_日期_1.log、log_日期_2.log ...
            int i = 1;
            // Tries log_<day>_1.log, log_<day>_2.log and so on, creating each missing file, until
            // one is at most half the daily budget. Each call restarts from the unnumbered file,
            // so with the base file and _1 both full the batch goes to _2.
            while (FileUtils.getFileSize(logFile) > MAX_SIZE_ONE_DAY / 2) {
                String nextFileName = logFileName.replace(".log", "_" + i + ".log");
                logFile = new File(logDirectory, nextFileName);

                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                i++;
            }
            // Append mode keeps earlier batches in the same file.
            fileWriter = new FileWriter(logFile, true);
            writer = new BufferedWriter(fileWriter, LOG_FILE_BUFFER_SIZE);
            for (LogEntry entry : list) {
                writer.write(LOG_DATE_TIME_FORMAT.format(date));
                writer.write(entry.mLogText);
                // A throwable adds its stack trace after a line break; every line ends in CRLF.
                if (entry.tr != null) {
                    writer.write("\r\n");
                    writer.write("Throwable info: " + Log.getStackTraceString(entry.tr));
                }
                writer.write("\r\n");
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered writer is closed first so it flushes into the file writer; the second
            // close covers a buffered writer that was never created.
            FileUtils.safeClose(writer);
            FileUtils.safeClose(fileWriter);
        }
    }

    /**
     * 判断文件是否过期
     *
     * @param file    日志文件
     * @param logTime 时间
     * @return 是否过期
     */
    private static boolean isExpired(File file, String logTime) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (TextUtils.isEmpty(logTime)) {
            return false;
        }
        try {
            // Skips the four-character "log_" prefix and takes as many characters as the cutoff
            // string, so a numbered file such as log_<day>_1.log is judged by its day alone.
            String stringTime = file.getName().substring(4, logTime.length() + 4);
            Log.d(TAG, "isExpired logTime = " + stringTime);
            // Zero-padded dates of equal width sort as strings in time order.
            if (stringTime.compareTo(logTime) < 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A name too short to hold the prefix and date throws, counts as expired, and the file
            // is deleted.
            return true;
        }
    }


    /**
     * 是否保存日志到本地文件
     *
     * @return result
     */
    private static boolean isNeedSync() {

        boolean res = false;

        long now = System.currentTimeMillis();
        long delayTime = now - lastSaveTime;
        Log.d(TAG, "isNeedSync mLogList.size() = " + mLogList.size() + ";delayTime = " + delayTime);
        // Either threshold suffices; resetting lastSaveTime here starts the next interval from
        // this write.
        if (mLogList.size() >= MAX_NUM || delayTime >= MAX_INTERVAL) {
            lastSaveTime = now;
            res = true;
        }
        return res;
    }


    /**
     * 日志文件目录
     */

    public static File getLogDirectory() {
        // Double-checked lookup under the SinaLog class lock; a failed lookup leaves the field
        // null, so the next call tries again.
        if (sLogDirectory == null) {
            synchronized (SinaLog.class) {
                if (sLogDirectory == null) {
                    try {
                        if ("mounted".equals(PrivacyHook.getExternalStorageState())) {
                            Context context = SNBaseLibManager.getInstance().getContext();
                            if (context != null) {
                                sLogDirectory = context.getExternalFilesDir(".log");
                            }

                        } else {
                            Log.e(TAG, "sdcard not mounted");
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return sLogDirectory;
    }

    /**
     * 预存的日志信息
     *
     * @param level   日志级别
     * @param message 日志信息
     */
    private static void addEntry(LogLevel level, String message) {
        final LogEntry entry = new LogEntry(level, message, null);
        mLogEntries.addEntry(entry);
    }

    /**
     * 日志内容信息
     */
    private static class LogEntry {
        /**
         * 日志时间
         */
        final Date mDate;
        /**
         * 信息内容
         */
        public final String mLogText;
        /**
         * 日志类型
         */
        final LogLevel mLogLevel;
        /**
         * 异常
         */
        public final Throwable tr;

        /**
         * A null message is stored as the text "null".
         */
        public LogEntry(LogLevel logLevel, String message, Throwable tr) {
            this.mLogLevel = logLevel;
            this.tr = tr;
            this.mDate = new Date(System.currentTimeMillis());
            if (message == null) {
                this.mLogText = "null";
            } else {
                this.mLogText = message;
            }
        }
    }

    /**
     * 自定义日志链表对象
     */
    @SuppressWarnings("serial")
    private static class LogEntryList extends LinkedList<LogEntry> {

        /**
         * Synchronized on the list itself; at MAX_ENTRIES the oldest entry is removed first, so
         * the list keeps only the 99 newest.
         */
        private synchronized boolean addEntry(LogEntry entry) {
            if (this.size() >= MAX_ENTRIES) {
                this.removeFirst();
            }
            return this.add(entry);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        flushLogCache();
        LogIoTask.getInstance().quit();
    }

    /**
     * 将内存缓存日志写到SD
     */
    public static void flushLogCache() {
        // Writes whatever is pending, regardless of the size and time thresholds.
        saveToFileAsync();
    }

}
