/*
 * Routes log calls at seven levels (d, i, v, w, e, crash, wtf) to every registered ISinaLog sink.
 * Each public overload picks the LogExecute for its level and hands it to the private log method.
 * That method walks a snapshot of the shared synchronized sink list and passes the message to each
 * sink whose enable() returns true. Each LogExecute fills in caller method info when none was
 * passed, and the five ordinary levels do so only when Constants.IS_METHOD_INFO is set. A
 * PrintLogImpl sink is registered during class initialization, and more can be added with
 * addLogImpl.
 */
package com.sina.snbaselib.log;

import com.sina.snbaselib.base.Constants;
import com.sina.snbaselib.log.base.ISinaLog;
import com.sina.snbaselib.log.base.T;
import com.sina.snbaselib.log.impl.PrintLogImpl;
import com.sina.snbaselib.log.utils.SinaLogLevel;
import com.sina.snbaselib.log.utils.SinaLogMethodInfo;
import com.sina.snbaselib.log.utils.SinaLogSDKT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基础日志类
 */
public class SinaLog {
    public static final String TAG = "SinaLog";

    /**
     * Shared by every thread that logs. It is declared above the first static block because static
     * initializers run in source order; if this line came after that block, addLogImpl would hit a
     * null list.
     */
    private static List<ISinaLog> sLogList = Collections.synchronizedList(new ArrayList<ISinaLog>());

    static {
        // Registers the default sink, so the list holds at least one entry from class
        // initialization on. Whether that sink prints is decided by its own enable().
        addLogImpl(new PrintLogImpl());
    }


    /**
     * One LogExecute per level, each built once in the static block below. They keep no state
     * between calls, so all threads share them.
     */
    private static LogExecute sLogExeD;

    private static LogExecute sLogExeI;

    private static LogExecute sLogExeV;

    private static LogExecute sLogExeW;


    private static LogExecute sLogExeE;


    private static LogExecute sLogExeCrash;


    private static LogExecute sLogExeWTF;

    static {
        sLogExeD = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                // A caller-supplied method info wins; otherwise one is built only when
                // Constants.IS_METHOD_INFO is true, and the sink gets null when it is false.
                // Because this runs inside execute, it is computed again for each enabled sink:
                // with two enabled sinks and no info passed, SinaLogMethodInfo.methodInfo() is
                // called twice for one message.
                methodInfo = methodInfo != null ? methodInfo : (Constants.IS_METHOD_INFO ? SinaLogMethodInfo.methodInfo() : null);
                log.onLog(tag, SinaLogLevel.d, text, tr, methodInfo);
            }
        };
        sLogExeI = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                methodInfo = methodInfo != null ? methodInfo : (Constants.IS_METHOD_INFO ? SinaLogMethodInfo.methodInfo() : null);
                log.onLog(tag, SinaLogLevel.i, text, tr, methodInfo);
            }
        };
        sLogExeV = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                methodInfo = methodInfo != null ? methodInfo : (Constants.IS_METHOD_INFO ? SinaLogMethodInfo.methodInfo() : null);
                log.onLog(tag, SinaLogLevel.v, text, tr, methodInfo);
            }
        };
        sLogExeW = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                methodInfo = methodInfo != null ? methodInfo : (Constants.IS_METHOD_INFO ? SinaLogMethodInfo.methodInfo() : null);
                log.onLog(tag, SinaLogLevel.w, text, tr, methodInfo);
            }
        };
        sLogExeE = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                methodInfo = methodInfo != null ? methodInfo : (Constants.IS_METHOD_INFO ? SinaLogMethodInfo.methodInfo() : null);
                log.onLog(tag, SinaLogLevel.e, text, tr, methodInfo);
            }
        };
        // crash and wtf always collect caller method info
        sLogExeCrash = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                methodInfo = methodInfo != null ? methodInfo : SinaLogMethodInfo.methodInfo();
                log.onLog(tag, SinaLogLevel.crash, text, tr, methodInfo);
            }
        };
        sLogExeWTF = new LogExecute() {

            @Override
            public void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo) {
                methodInfo = methodInfo != null ? methodInfo : SinaLogMethodInfo.methodInfo();
                log.onLog(tag, SinaLogLevel.wtf, text, tr, methodInfo);
            }
        };
    }

    /**
     * Deprecated form: logs under SinaLogSDKT.CODE rather than a caller-chosen T tag.
     */
    @Deprecated
    public static void d(String msg) {
        log(sLogExeD, SinaLogSDKT.CODE, null, msg, null);
    }

    /**
     * The String tag is not passed on; the message is logged under SinaLogSDKT.CODE, exactly as
     * d(String) does.
     */
    @Deprecated
    public static void d(String tag, String msg) {
        log(sLogExeD, SinaLogSDKT.CODE, null, msg, null);
    }

    public static void d(T tag, String msg) {
        log(sLogExeD, tag, null, msg, null);
    }

    public static void d(T tag, Throwable tr, String msg) {
        log(sLogExeD, tag, tr, msg, null);
    }


    /**
     * f, l and m are wrapped into a SinaLogMethodInfo up front, so the sink receives them as given
     * and no method info is computed for this call.
     */
    public static void d(T tag, String msg, String f, int l, String m) {
        log(sLogExeD, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }

    public static void d(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeD, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    @Deprecated
    public static void i(String msg) {
        log(sLogExeI, SinaLogSDKT.CODE, null, msg, null);
    }

    @Deprecated
    public static void i(String tag, String msg) {
        log(sLogExeI, SinaLogSDKT.CODE, null, msg, null);
    }

    public static void i(T tag, String msg) {
        log(sLogExeI, tag, null, msg, null);
    }

    public static void i(T tag, Throwable tr, String msg) {
        log(sLogExeI, tag, tr, msg, null);
    }

    public static void i(T tag, String msg, String f, int l, String m) {
        log(sLogExeI, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }

    public static void i(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeI, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    @Deprecated
    public static void v(String msg) {
        log(sLogExeV, SinaLogSDKT.CODE, null, msg, null);
    }

    @Deprecated
    public static void v(String tag, String msg) {
        log(sLogExeV, SinaLogSDKT.CODE, null, msg, null);
    }

    public static void v(T tag, String msg) {
        log(sLogExeV, tag, null, msg, null);
    }

    public static void v(T tag, Throwable tr, String msg) {
        log(sLogExeV, tag, tr, msg, null);
    }


    public static void v(T tag, String msg, String f, int l, String m) {
        log(sLogExeV, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }

    public static void v(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeV, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    @Deprecated
    public static void w(String msg) {
        log(sLogExeW, SinaLogSDKT.CODE, null, msg, null);
    }

    @Deprecated
    public static void w(Throwable tr, String msg) {
        log(sLogExeW, SinaLogSDKT.CODE, tr, msg, null);
    }

    @Deprecated
    public static void w(String tag, Throwable tr, String msg) {
        log(sLogExeW, SinaLogSDKT.CODE, tr, msg, null);
    }

    public static void w(T tag, String msg) {
        log(sLogExeW, tag, null, msg, null);
    }

    public static void w(T tag, Throwable tr, String msg) {
        log(sLogExeW, tag, tr, msg, null);
    }


    public static void w(T tag, String msg, String f, int l, String m) {
        log(sLogExeW, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }


    public static void w(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeW, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    @Deprecated
    public static void e(String msg) {
        log(sLogExeE, SinaLogSDKT.CODE, null, msg, null);
    }

    @Deprecated
    public static void e(Throwable tr, String msg) {
        log(sLogExeE, SinaLogSDKT.CODE, tr, msg, null);
    }

    @Deprecated
    public static void e(String tag, Throwable tr, String msg) {
        log(sLogExeE, SinaLogSDKT.CODE, tr, msg, null);
    }

    public static void e(T tag, String msg) {
        log(sLogExeE, tag, null, msg, null);
    }

    public static void e(T tag, Throwable tr, String msg) {
        log(sLogExeE, tag, tr, msg, null);
    }


    public static void e(T tag, String msg, String f, int l, String m) {
        log(sLogExeE, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }

    public static void e(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeE, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    @Deprecated
    public static void crash(String tag, Throwable tr, String msg) {
        log(sLogExeCrash, SinaLogSDKT.CODE, tr, msg, null);
    }

    public static void crash(T tag, String msg) {
        log(sLogExeCrash, tag, null, msg, null);
    }

    /**
     * Passes an empty string rather than null as the text, so sinks still get a non-null message
     * when only a Throwable is logged.
     */
    public static void crash(T tag, Throwable tr) {
        log(sLogExeCrash, tag, tr, "", null);
    }

    public static void crash(T tag, Throwable tr, String msg) {
        log(sLogExeCrash, tag, tr, msg, null);
    }


    public static void crash(T tag, String msg, String f, int l, String m) {
        log(sLogExeCrash, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }

    /**
     * This has the same parameter count as crash(T, String, String, int, String), and the two are
     * told apart only by the type of the second argument. A call with a literal null in that
     * position is therefore ambiguous and does not compile. The text sent to the sinks is an empty
     * string.
     */
    public static void crash(T tag, Throwable tr, String f, int l, String m) {
        log(sLogExeCrash, tag, tr, "", new SinaLogMethodInfo(f, l, m));
    }

    public static void crash(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeCrash, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    public static void wtf(T tag, String msg) {
        log(sLogExeWTF, tag, null, msg, null);
    }

    public static void wtf(T tag, Throwable tr, String msg) {
        log(sLogExeWTF, tag, tr, msg, null);
    }


    public static void wtf(T tag, String msg, String f, int l, String m) {
        log(sLogExeWTF, tag, null, msg, new SinaLogMethodInfo(f, l, m));
    }

    public static void wtf(T tag, Throwable tr, String msg, String f, int l, String m) {
        log(sLogExeWTF, tag, tr, msg, new SinaLogMethodInfo(f, l, m));
    }

    /**
     * Central dispatch for every public overload: it returns at once on a null executor, and
     * otherwise offers the message to each sink in registration order.
     */
    private static void log(LogExecute exe, T tag, Throwable tr, String msg, SinaLogMethodInfo methodInfo) {
        if (exe == null) return;
        try {
            if (sLogList != null && !sLogList.isEmpty()) {
                // Iterates a copy taken under the list's lock, so a sink registered on another
                // thread meanwhile can't break the loop.
                for (ISinaLog log : new ArrayList<>(sLogList)) {
                    // enable() is asked per message and per sink, so a sink's switch takes effect
                    // on the next call without re-registering. Null entries are skipped even
                    // though addLogImpl never adds them.
                    if (log != null && log.enable()) {
                        exe.execute(log, tag, tr, msg, methodInfo);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from any sink ends the loop, so later sinks miss this message: with
            // sinks A, B, C and B throwing, C is not called. Only Exception is caught, so an Error
            // still propagates to the code that logged.
            e.printStackTrace();
        }
    }

    /**
     * Binds one SinaLogLevel and its method-info policy; log() calls it once per enabled sink with
     * the same arguments.
     */
    public static interface LogExecute {
        void execute(ISinaLog log, T tag, Throwable tr, String text, SinaLogMethodInfo methodInfo);
    }


    /**
     * Appends under the list's lock and ignores null. Duplicates are not checked, so a sink added
     * twice receives each message twice.
     */
    public static void addLogImpl(ISinaLog log) {
        if (log != null) {
            sLogList.add(log);
        }
    }
}
