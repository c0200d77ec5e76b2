/*
 * Buffers log calls in memory and appends them, one formatted line per record, to a single file in
 * the external log directory, optionally also forwarding each call to SNLogan. init builds the
 * queue, a single-thread scheduled executor and the activity lifecycle listener; with the master
 * switch on, it also queues directory preparation and a drain that repeats every 10 seconds. Each
 * public level method first forwards to SNLogan when that flag is set, then enqueues a pooled
 * LogEntry, and reaching 100 queued entries submits an extra drain. setSwitchOn must come before
 * init, and init before logging with the switch on, because init reads the switch and creates the
 * queue and executor.
 */
package com.sina.snlogman.slog;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sina.snbaselib.GsonUtil;
import com.sina.snlogman.log.impl.SNLogan;
import com.sina.snlogman.utils.MessageUtils;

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

    /**
     * Queue length at which log submits an immediate drain instead of waiting for the 10-second
     * schedule.
     */
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Control characters that parseLog replaces with three spaces so each record stays on one line
     * of the file.
     */
    private static final String[] NEED_REPLACE = {"\n", "\r", "\t", "\f"};

    /**
     * Master switch: when false, log and archiveLog return early and init skips the file tasks.
     */
    private static boolean sSwitchOn;
    /**
     * When true, each level method also sends the payload to SNLogan, whatever the master switch
     * says.
     */
    private static boolean sAutoVerificLogInLogan;

    /**
     * Created by init; log adds from any thread while the executor thread removes entries as it
     * writes them.
     */
    private static LinkedBlockingDeque<LogEntry> sLogEntries;
    private static ScheduledExecutorService sThreadPool;

    /**
     * Shared formatter used only by parseLogEntry, which runs only on the executor thread.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    private static Context sAppContext;
    /**
     * Captured once in init and written into every record; 0 is replaced by __d__.
     */
    private static int sPid;
    private static String sPackageName;

    /**
     * One listener instance, so register and unregister always refer to the same object.
     */
    private static SlogActivityLifecycleCallback sLifecycleCallback =
                    new SlogActivityLifecycleCallback();

    private Slog() {
    }

    /**
     * 设置开关
     *
     * @param switchOn                是否打开总开关
     * @param autoVerificLogInLogan   是否将slog内容写到logan中
     */
    public static void setSwitchOn(boolean switchOn,
                    boolean autoVerificLogInLogan) {
        // Only stores the flags; the periodic drain is started only from init, so turning the
        // switch on after init does not start it.
        sSwitchOn = switchOn;
        sAutoVerificLogInLogan = autoVerificLogInLogan;
        Log.i(TAG, "switchOn " + switchOn + " autoVerificLogInLogan "
                        + autoVerificLogInLogan);
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public static void init(@NonNull Context context) {
        Objects.requireNonNull(context, "context must not be null");

        // Keeps the application context, which registerLifecycleCallback casts to Application.
        sAppContext = context.getApplicationContext();
        sLogEntries = new LinkedBlockingDeque<>();
        sThreadPool = Executors.newSingleThreadScheduledExecutor(
                        new SlogThreadFactory("sina-slog-"));

        sPid = Process.myPid();
        sPackageName = sAppContext.getPackageName();

        // Registered even with the switch off, so lifecycle events still reach Slog.i, where
        // SNLogan forwarding can apply while buffering is skipped.
        registerLifecycleCallback();

        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        //每次初始化时创建存放日志的目录
        initLogFile();
        //启动定时归档任务
        scheduleArchive();
    }

    /**
     * 注册页面生命周期监听
     */
    public static void registerLifecycleCallback() {
        ((Application) sAppContext)
                        .registerActivityLifecycleCallbacks(sLifecycleCallback);
    }

    /**
     * 取消注册页面生命周期监听
     */
    public static void unregisterLifecycleCallback() {
        ((Application) sAppContext)
                        .unregisterActivityLifecycleCallbacks(
                        sLifecycleCallback);
    }

    /**
     * 初始化存放日志的目录
     */
    private static void initLogFile() {
        Runnable initialRunnable = new Runnable() {
            @Override
            public void run() {
                initLogFileInner();
            }
        };
        // Queued before the periodic task on the same single thread, so the directory is prepared
        // before the first drain runs.
        sThreadPool.submit(
                        wrap(initialRunnable));
    }

    /**
     * 启动定时归档任务
     */
    private static void scheduleArchive() {
        Runnable scheduleRunnable = new Runnable() {
            @Override
            public void run() {
                archiveLogInner();
            }
        };
        // Fixed delay: the first drain runs at once and each later one starts 10 seconds after the
        // previous one ends; the wrapper catches exceptions, which would otherwise stop all later
        // runs.
        sThreadPool.scheduleWithFixedDelay(
                        wrap(scheduleRunnable),
                        0,
                        10,
                        TimeUnit.SECONDS);
    }

    /**
     * 初始化存放日志的目录
     */
    private static void initLogFileInner() {
        File logDirectory = LogUtil.getLogDirectory();

        //把原来的存log的文件重命名
        File originFile = FileUtils.getFile(logDirectory,
                        "autoTestLog");
        // The previous session's file gets a random UUID suffix, so this session starts a fresh
        // autoTestLog while the old content is kept beside it.
        if (originFile != null && originFile.exists() && originFile.isFile()) {
            File newFile = new File(originFile.getAbsolutePath()
                            + "." + UUID.randomUUID());
            try {
                FileUtils.moveFile(originFile, newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            //创建存放日志的文件夹
            FileUtils.forceMkdir(logDirectory);

            //删除多余的文件
            File[] files = logDirectory.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            //按文件修改时间升序排序
            Arrays.sort(files,
                            LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            // Files are sorted oldest first, so with 8 files removeCount is 3 and the three oldest
            // are deleted, leaving the 5 newest.
            int removeCount = files.length - 5;
            if (removeCount > 0) {
                //删掉修改时间较早的文件
                for (int i = 0; i < removeCount; i++) {
                    FileUtils.forceDelete(files[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包装runnable，作一些预处理
     *
     * @param task 任务
     * @return 预处理后的任务
     */
    private static Runnable wrap(Runnable task) {
        // Each task drops to background priority and swallows exceptions, so a failing run does
        // not end the executor thread.
        return new Runnable() {
            @Override
            public void run() {
                // 设置线程优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "wrap Exception ", e);
                }
            }
        };
    }

    /**
     * 将缓存的日志写入文件
     */
    private static void archiveLogInner() {
        // Walks the live deque; entries added during the loop may be drained in the same pass, and
        // each written entry is removed before it goes back to the pool.
        Iterator<LogEntry> iterator = sLogEntries.iterator();

        while (iterator.hasNext()) {
            LogEntry logEntry = iterator.next();
            String logString = parseLogEntry(logEntry);
            // getLogFile runs again for every record and rechecks storage, the directory and free
            // space each time; a null result drops that record.
            saveToFile(logString);
            iterator.remove();
            logEntry.recycle();
        }
    }

    /**
     * 获取日志文件
     *
     * @return file
     */
    private static File getLogFile() {
        // Fully qualified because the commons-io FileUtils is imported under the same simple name.
        if (!com.sina.snbaselib.FileUtils.isSDCardUsable()) {
            Log.e(TAG, "saveToFile can not mount sd card");
            return null;
        }

        File logDirectory = LogUtil.getLogDirectory();
        if (logDirectory == null) {
            Log.e(TAG, "logDirectory null");
            return null;
        }

        boolean result = true;
        // A plain file sitting on the directory path is deleted and replaced by a directory.
        if (logDirectory.exists()) {
            if (!logDirectory.isDirectory()) {
                try {
                    FileUtils.forceDelete(logDirectory);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = logDirectory.mkdirs();
            }
        } else {
            result = logDirectory.mkdirs();
        }

        if (!result) {
            Log.e(TAG, "saveToFile logDirectory create failed");
            return null;
        }

        //判断剩余空间是否可写入
        if (!LogUtil.hasSpace(logDirectory.getAbsolutePath())) {
            Log.e(TAG, "saveToFile no space to write log");
            return null;
        }

        // The same fixed name that initLogFileInner renames at startup; records are appended to it
        // until the next init.
        File logFile = FileUtils.getFile(logDirectory, "autoTestLog");
        if (!logFile.exists()) {
            try {
                result = logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            if (!logFile.isFile()) {
                try {
                    FileUtils.forceDelete(logFile);
                    result = logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        if (!result) {
            Log.e(TAG, "saveToFile logFile create failed");
            return null;
        }

        return logFile;
    }

    /**
     * 格式化一条日志记录
     *
     * @param entry 日志
     * @return 业务层日志
     */
    private static String parseLogEntry(LogEntry entry) {
        // A null payload, or one that formats to an empty string, yields null, and saveToFile
        // skips it.
        if (entry == null || entry.logObj == null) {
            return null;
        }

        String logObj = parseLog(entry.logObj);
        if (TextUtils.isEmpty(logObj)) {
            return null;
        }

        // Five fields joined by &&&, the last of which continues as six fields joined by |||, with
        // __d__ for missing values; for example, level I, type LIFECYCLE, tag Main, pid 1234 and
        // tid 2 give
        // time&&&I&&&LIFECYCLE&&&Main&&&payload&&&__d__|||__d__|||__d__|||1234|||2|||package.
        StringBuilder builder = new StringBuilder()
                        .append(sDateFormat.format(entry.timeStamp))
                        .append("&&&")
                        .append(TextUtils.isEmpty(entry.level)
                                        ? LogLevel.INFO : entry.level)
                        .append("&&&")
                        .append(TextUtils.isEmpty(entry.type)
                                        ? LogType.DEBUG : entry.type)
                        .append("&&&")
                        .append(TextUtils.isEmpty(entry.tag)
                                        ? "__d__" : entry.tag)
                        .append("&&&")
                        .append(logObj)
                        .append("&&&")
                        .append("__d__")
                        .append("|||")
                        .append("__d__")
                        .append("|||")
                        .append("__d__")
                        .append("|||")
                        .append(sPid == 0 ? "__d__" : sPid)
                        .append("|||")
                        .append(entry.tid)
                        .append("|||")
                        .append(TextUtils.isEmpty(sPackageName)
                                        ? "__d__" : sPackageName)
                        .append("\n");

        return builder.toString();
    }

    /**
     * 存数据到本地
     *
     * @param data logJson
     */
    private static void saveToFile(String data) {
        // Null and empty strings both return here, so dropped records cost no file access.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        File logFile = getLogFile();
        if (logFile == null) {
            Log.e(TAG, "logFile fetch failed");
            return;
        }

        try {
            // Append mode with UTF-8, so each call adds one line to the end of the file.
            FileUtils.writeStringToFile(
                            logFile,
                            data,
                            "UTF-8",
                            true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化一个Object对象
     *
     * @param logObj 日志对象
     * @return 格式化后的json字符串
     */
    private static String parseLog(Object logObj) {
        String logJson;
        try {
            // A JSONObject uses its own toString; anything else, including maps from
            // SlogContentMap, goes through GsonUtil.
            if (JSONObject.class.isInstance(logObj)) {
                logJson = JSONObject.class.cast(logObj)
                                .toString();
            } else {
                logJson = GsonUtil.toString(logObj);
            }

            // For example, a payload holding a tab and a newline gets each one replaced by three
            // spaces.
            for (String need : NEED_REPLACE) {
                if (logJson.contains(need)) {
                    logJson = logJson.replace(need, "   ");
                }
            }
        } catch (Exception e) {
            // Any exception during formatting or replacement yields the __d__ placeholder, so the
            // record is still written.
            logJson = "__d__";
            Log.e(TAG, "parseLog logObj " + logObj + ", Exception ", e);
        }
        return logJson;
    }

    /**
     * 记录debug日志
     *
     * @param type   type
     * @param tag    tag
     * @param logObj log object
     */
    public static void d(@LogType String type, String tag, Object logObj) {
        // Forwarding to SNLogan happens before log checks the master switch, and the same order
        // holds in every level method.
        writeLogan(LogLevel.DEBUG, tag, type, logObj);
        log(LogLevel.DEBUG, type, tag, logObj);
    }

    /**
     * 记录info日志
     *
     * @param type   type
     * @param tag    tag
     * @param logObj log object
     */
    public static void i(@LogType String type, String tag, Object logObj) {
        writeLogan(LogLevel.INFO, tag, type, logObj);
        log(LogLevel.INFO, type, tag, logObj);
    }

    /**
     * 记录warning日志
     *
     * @param type   type
     * @param tag    tag
     * @param logObj log object
     */
    public static void w(@LogType String type, String tag, Object logObj) {
        writeLogan(LogLevel.WARNING, tag, type, logObj);
        log(LogLevel.WARNING, type, tag, logObj);
    }

    /**
     * 记录error日志
     *
     * @param type   type
     * @param tag    tag
     * @param logObj log object
     */
    public static void e(@LogType String type, String tag, Object logObj) {
        writeLogan(LogLevel.ERROR, tag, type, logObj);
        log(LogLevel.ERROR, type, tag, logObj);
    }

    /**
     * 记录fatal日志
     *
     * @param type   type
     * @param tag    tag
     * @param logObj log object
     */
    public static void f(@LogType String type, String tag, Object logObj) {
        writeLogan(LogLevel.FATAL, tag, type, logObj);
        log(LogLevel.FATAL, type, tag, logObj);
    }

    /**
     * 缓存一条日志，缓存满时触发归档
     *
     * @param level  level
     * @param type   type
     * @param tag    tag
     * @param logObj log object
     */
    private static void log(@LogLevel String level,
                            @LogType String type,
                            String tag,
                            Object logObj) {
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        // Pooled entry; archiveLogInner recycles it after writing.
        LogEntry entry = LogEntry.obtain();
        entry.timeStamp = System.currentTimeMillis();
        entry.level = level;
        entry.type = type;
        entry.tag = tag;
        entry.logObj = logObj;
        // The caller's thread id is taken here because writing happens later on the executor
        // thread.
        entry.tid = Thread.currentThread().getId();

        sLogEntries.add(entry);

        // While the queue holds 100 or more entries, each further call submits another drain task.
        if (sLogEntries.size() >= MAX_CACHE_SIZE) {
            archiveLog();
        }
    }

    /**
     * 归档日志
     */
    public static void archiveLog() {
        // Returns early when the switch is off; with the switch on, init must have created
        // sThreadPool first.
        if (!sSwitchOn) {
            Log.i(TAG, "switch off");
            return;
        }

        Runnable archiveRunnable = new Runnable() {
            @Override
            public void run() {
                archiveLogInner();
            }
        };
        // Public so callers can flush the buffer; the drain runs on the executor thread after any
        // tasks already queued.
        sThreadPool.submit(wrap(archiveRunnable));
    }

    /**
     * 写logan
     *
     * @param level  level
     * @param tag    tag
     * @param type   type
     * @param logObj object
     */
    private static void writeLogan(@LogLevel String level,
                                   String tag,
                                   @LogType String type,
                                   Object logObj) {
        // Only this flag is checked, so forwarding does not depend on sSwitchOn.
        if (!sAutoVerificLogInLogan) {
            return;
        }
        String content = parseLog(logObj);
        String logString = MessageUtils.addExtraInfo(Slog.class.getName(),
                        content);
        SNLogan.write(level, tag, type, logString, null);
    }
}
