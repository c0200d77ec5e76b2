/*
 * Buffers log entries in memory and appends them, one line each, to a file in the app's external
 * log directory from a single background thread. Callers turn the switch on first and then call
 * init. init keeps the application context, pid and package name, creates the deque and a
 * single-thread scheduled executor, rotates the previous file, starts a drain every 10 seconds and
 * registers the activity lifecycle callback. The level methods fill a pooled LogEntry and queue
 * it, and 100 queued entries ask for an extra drain. A drain formats each entry, appends it, then
 * removes and recycles it.
 */
package com.sina.snbaselib.slog;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.sina.snbaselib.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONObject;

public class Slog {
    public static final String TAG = "Slog";

    private static final String LOG_FILE_NAME = "autoTestLog";
    private static final String LOG_SEPARATOR = "&&&";      //外层日志分隔符
    /**
     * Splits the last top-level field into six sub-fields: three placeholders, then pid, thread id
     * and package name.
     */
    private static final String LOG_SEGMENT_SEPARATOR = "|||";
    /**
     * Placeholder written for an empty or unavailable field, and as the whole content when parsing
     * fails.
     */
    private static final String LOG_SEGMENT_DEFAULT = "__d__";

    /**
     * These are replaced by three spaces in the content, so one record cannot spill onto several
     * lines through them.
     */
    private static final String[] NEED_REPLACE = new String[]{"\n", "\r", "\t", "\f"};

    /**
     * Read first by init, the lifecycle registration methods, the level methods and archiveLog;
     * while it is false they only write a logcat line and return.
     */
    private static boolean sSwitchOn;

    /**
     * Any thread may add to it; only the executor thread drains it. It stays null until init runs
     * with the switch on.
     */
    private static LinkedBlockingDeque<LogEntry> sLogEntries;
    /**
     * A single thread, so rotation, drains and file appends run one after another and never
     * overlap.
     */
    private static ScheduledExecutorService sThreadPool;

    /**
     * Zero until init; a zero pid is written as the placeholder.
     */
    private static int sPid;
    private static String sPackageName;
    private static Context sAppContext;

    /**
     * Used only inside parseLogEntry, which runs on the executor thread.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);

    /**
     * One shared instance, so unregisterLifecycleCallback removes the same object that
     * registerLifecycleCallback added.
     */
    private static SlogActivityLifecycleCallback sLifecycleCallback = new SlogActivityLifecycleCallback();

    private Slog() {

    }

    /**
     * Must be set to true before init; otherwise init returns early and the deque and executor
     * stay null.
     */
    public static void setSwitchOn(boolean switchOn) {
        sSwitchOn = switchOn;
        Log.i(TAG, "switchOn " + switchOn);
    }

    public static void init(final Context context) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        Objects.requireNonNull(context, "context must not be null");

        // registerLifecycleCallback later casts this to Application.
        sAppContext = context.getApplicationContext();
        sLogEntries = new LinkedBlockingDeque<>();
        sThreadPool = Executors.newSingleThreadScheduledExecutor(new SlogThreadFactory("sina-slog-"));
        sPid = Process.myPid();
        sPackageName = sAppContext.getPackageName();

        // The rotation task is queued before the periodic drain on the same single thread, so the
        // old file is renamed before the first drain appends to autoTestLog.
        initLogFile();
        scheduleArchive();
        registerLifecycleCallback();
    }

    public static void registerLifecycleCallback() {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        // Needs sAppContext from init; the cast throws ClassCastException if the application
        // context is not an Application.
        Application.class.cast(sAppContext).registerActivityLifecycleCallbacks(sLifecycleCallback);
    }

    public static void unregisterLifecycleCallback() {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        Application.class.cast(sAppContext).unregisterActivityLifecycleCallbacks(sLifecycleCallback);
    }

    private static void initLogFile() {
        Runnable initLogFileTask = new Runnable() {
            @Override
            public void run() {
                initLogFileInner();
            }
        };

        // Runs off the caller's thread; wrap logs any failure, which a Future that nobody reads
        // would otherwise hide.
        sThreadPool.submit(wrap(initLogFileTask));
    }

    private static void scheduleArchive() {
        Runnable archiveLogTask = new Runnable() {
            @Override
            public void run() {
                archiveLogInner();
            }
        };

        // Zero initial delay, then 10 seconds from the end of one drain to the start of the next.
        // Going through wrap matters here because a periodic task that throws is never run again.
        sThreadPool.scheduleWithFixedDelay(wrap(archiveLogTask), 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Gives each init a fresh autoTestLog by renaming the current one with a random UUID suffix,
     * then trims the directory to its five most recently modified files.
     */
    private static void initLogFileInner() {
        File logDirectory = LogUtil.getLogDirectory();
        File logFile = FileUtils.getFile(logDirectory, LOG_FILE_NAME);
        if (logFile != null && logFile.exists() && logFile.isFile()) {
            File targetFile = new File(logFile.getAbsolutePath() + "." + UUID.randomUUID());
            try {
                FileUtils.moveFile(logFile, targetFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileUtils.forceMkdir(logDirectory);
            File[] logFiles = logDirectory.listFiles();
            if (logFiles == null || logFiles.length == 0) {
                return;
            }

            // Ascending by last-modified time, so the oldest files come first.
            Arrays.sort(logFiles, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            // Example: 8 files give needDeleteNum 3, so the three oldest are deleted and five are
            // kept; with 5 or fewer files nothing is deleted.
            int needDeleteNum = logFiles.length - 5;
            if (needDeleteNum > 0) {
                for (int i = 0; i < needDeleteNum; i++) {
                    FileUtils.forceDelete(logFiles[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers the thread to background priority and turns any Exception from the task into a logcat
     * error.
     */
    private static Runnable wrap(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    if (r != null) {
                        r.run();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "wrap Exception ", e);
                }
            }
        };
    }

    /**
     * The deque's iterator is weakly consistent, so producers can keep adding during the loop;
     * entries it misses are written on a later run. Entries whose text is null are still removed
     * and recycled, so they are dropped.
     */
    private static void archiveLogInner() {
        Iterator<LogEntry> iterator = sLogEntries.iterator();
        while (iterator.hasNext()) {
            LogEntry entry = iterator.next();
            String logText = parseLogEntry(entry);
            // saveToFile finds the file again and repeats the storage and space checks for every
            // entry.
            saveToFile(logText);

            iterator.remove();
            // Recycled only after removal, so a pooled object is never still in the deque.
            entry.recycle();
        }
    }

    /**
     * Returns the file ready for appending, or null when storage is unusable, the directory is
     * missing or cannot be made, free space is at most 50 MiB, or the file cannot be created.
     */
    private static File getLogFile() {
        if (!com.sina.snbaselib.FileUtils.isSDCardUsable()) {
            Log.e(TAG, "saveToFile can not mount sd card");
            return null;
        }

        File logDirectory = LogUtil.getLogDirectory();
        if (logDirectory == null) {
            Log.e(TAG, "logDirectory null");
            return null;
        }

        // Stays true when the directory already exists as a directory; only an attempt to create
        // it can set it to false.
        boolean mkdir = true;
        if (logDirectory.exists()) {
            if (!logDirectory.isDirectory()) {
                try {
                    // A plain file sitting at the directory path is deleted so that mkdirs can
                    // create the directory.
                    FileUtils.forceDelete(logDirectory);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mkdir = logDirectory.mkdirs();
            }
        } else {
            mkdir = logDirectory.mkdirs();
        }

        if (!mkdir) {
            Log.e(TAG, "saveToFile logDirectory create failed");
            return null;
        }

        if (!LogUtil.hasSpace(logDirectory.getAbsolutePath())) {
            Log.e(TAG, "saveToFile no space to write log");
            return null;
        }

        File logFile = FileUtils.getFile(logDirectory, LOG_FILE_NAME);
        boolean isFileAvailable = true;
        if (!logFile.exists()) {
            try {
                if (!logFile.createNewFile()) {
                    isFileAvailable = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isFileAvailable = false;
            }
        } else if (!logFile.isFile()) {
            try {
                FileUtils.forceDelete(logFile);
                if (!logFile.createNewFile()) {
                    isFileAvailable = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isFileAvailable = false;
            }
        }

        if (!isFileAvailable) {
            Log.e(TAG, "saveToFile logFile create failed");
            return null;
        }

        return logFile;
    }

    //log格式
    // datetime&&&log_level&&&log_type&&&class_type&&&log_content&&&time_out|||pss|||free_mem|||pid|||thread_id|||package_name
    //其中time_out，pss，free_mem始终写入默认值
    private static String parseLogEntry(LogEntry entry) {
        // Returns null for a missing entry, a null logObj or empty parsed content; saveToFile then
        // skips it.
        if (entry == null || entry.logObj == null) {
            return null;
        }

        String logStr = parseLog(entry.logObj);
        if (TextUtils.isEmpty(logStr)) {
            return null;
        }

        // Example: level I, type LIFECYCLE, tag MainActivity, pid 1234, tid 2 and package pkg give
        // time&&&I&&&LIFECYCLE&&&MainActivity&&&content&&&__d__|||__d__|||__d__|||1234|||2|||pkg
        // followed by a newline. An empty level, type or tag falls back to I, DEBUG or __d__.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(sDateFormat.format(entry.timeStamp))
                .append(LOG_SEPARATOR)
                .append(TextUtils.isEmpty(entry.level) ? LogLevel.INFO : entry.level)
                .append(LOG_SEPARATOR)
                .append(TextUtils.isEmpty(entry.type) ? LogType.DEBUG : entry.type)
                .append(LOG_SEPARATOR)
                .append(TextUtils.isEmpty(entry.tag) ? LOG_SEGMENT_DEFAULT : entry.tag)
                .append(LOG_SEPARATOR)
                .append(logStr)
                .append(LOG_SEPARATOR)
                .append(LOG_SEGMENT_DEFAULT).append(LOG_SEGMENT_SEPARATOR)
                .append(LOG_SEGMENT_DEFAULT).append(LOG_SEGMENT_SEPARATOR)
                .append(LOG_SEGMENT_DEFAULT).append(LOG_SEGMENT_SEPARATOR)
                .append(sPid == 0 ? LOG_SEGMENT_DEFAULT : sPid).append(LOG_SEGMENT_SEPARATOR)
                .append(entry.tid).append(LOG_SEGMENT_SEPARATOR)
                .append(TextUtils.isEmpty(sPackageName) ? LOG_SEGMENT_DEFAULT : sPackageName)
                .append("\n");

        return stringBuilder.toString();
    }

    /**
     * Appends in UTF-8 with the append flag true, opening the file on every call.
     */
    private static void saveToFile(String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }

        File logFile = getLogFile();
        if (logFile == null) {
            Log.e(TAG, "logFile fetch failed");
            return;
        }

        try {
            FileUtils.writeStringToFile(logFile, logText, "UTF-8", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSONObject uses its own toString and anything else goes through GsonUtil. Any exception
     * during conversion or replacement gives the placeholder __d__, so the record is still
     * written.
     */
    private static String parseLog(Object logObj) {
        String result;
        try {
            boolean isJsonObject = JSONObject.class.isInstance(logObj);
            if (isJsonObject) {
                JSONObject jsonObject = JSONObject.class.cast(logObj);
                result = jsonObject.toString();
            } else {
                result = GsonUtil.toString(logObj);
            }

            for (String s : NEED_REPLACE) {
                if (result.contains(s)) {
                    result = result.replace(s, "   ");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseLog logObj " + logObj + ", Exception ", e);
            result = LOG_SEGMENT_DEFAULT;
        }

        return result;
    }

    /**
     * The level methods differ only in the LogLevel they pass to log. Each needs init to have run
     * with the switch on, because log adds to sLogEntries, which init creates.
     */
    public static void d(@LogType String type, String tag, Object obj) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        log(LogLevel.DEBUG, type, tag, obj);
    }

    public static void i(@LogType String type, String tag, Object obj) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        log(LogLevel.INFO, type, tag, obj);
    }

    public static void w(@LogType String type, String tag, Object obj) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        log(LogLevel.WARNING, type, tag, obj);
    }

    public static void e(@LogType String type, String tag, Object obj) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        log(LogLevel.ERROR, type, tag, obj);
    }

    public static void f(@LogType String type, String tag, Object obj) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        log(LogLevel.FATAL, type, tag, obj);
    }

    /**
     * Timestamp and thread id are taken here on the caller's thread, so a record shows when and
     * where the call was made, not when it was written.
     */
    private static void log(@LogLevel String level, @LogType String type, String tag, Object obj) {
        LogEntry entry = LogEntry.obtain();
        entry.timeStamp = System.currentTimeMillis();
        entry.level = level;
        entry.type = type;
        entry.tag = tag;
        entry.logObj = obj;
        entry.tid = Thread.currentThread().getId();

        // add on this unbounded deque does not block the caller.
        sLogEntries.add(entry);

        // A size of 100 or more triggers an extra drain besides the 10-second schedule. Each
        // further call made while the size is still 100 or more queues another drain, which finds
        // little or nothing left.
        if (sLogEntries.size() >= 100) {
            archiveLog();
        }
    }

    //通知存储日志
    public static void archiveLog() {
        // Lets callers force a drain; the work waits behind any task already queued on the
        // executor thread.
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                archiveLogInner();
            }
        };

        sThreadPool.submit(wrap(runnable));
    }
}
