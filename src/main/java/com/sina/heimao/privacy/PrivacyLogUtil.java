/*
 * Builds and dispatches a log entry for each intercepted privacy call. printLog gathers a
 * timestamp, the reported method name and the caller's stack trace into a LogInfo. It passes that
 * entry to each registered logger. init must run first, or no logger receives anything.
 * formatResult turns results into readable text for loggers and cache dumps.
 */
package com.sina.heimao.privacy;

import com.sina.heimao.privacy.logger.ILogger;
import com.sina.heimao.privacy.logger.LogInfo;
import com.sina.heimao.privacy.logger.LogcatLogger;
import com.sina.heimao.privacy.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PrivacyLogUtil {
    private static final List<ILogger> LOGGERS = new ArrayList<>();

    public static void init() {
        LOGGERS.add(new LogcatLogger());
    }

    public static void printLog(Method method, Object[] args, Object result, boolean isCache) {
        // Any Exception while building or printing the entry is caught and printed, so it does not
        // reach the hooked call's caller.
        try {
            String stackTraceString = getStackTraceString();
            String time = Utils.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss:SSS");
            String methodName = getPrivacyMethodName(method, args);
            LogInfo logInfo = new LogInfo(time, methodName, isCache, result, args, stackTraceString);
            print(logInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getStackTraceString() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // Starts at frame 9, skipping the innermost frames; each later frame becomes a "\nat
        // frame" line. A stack of nine frames or fewer yields an empty string.
        for (int i = 9; i < stackTrace.length; i++) {
            StackTraceElement stackTraceElement = stackTrace[i];
            builder.append("\nat ").append(stackTraceElement);
        }
        return builder.toString();
    }

    private static String getPrivacyMethodName(Method method, Object[] args) {
        String invokeMethodName = method.getName();
        // For a reflective call through Method.invoke, the Method in args[0] names the real
        // target; e.g. invoke(getDeviceId, ...) is logged as getDeviceId.
        if ("invoke".equals(invokeMethodName)) {
            Object obj = Utils.getDataSafe(args, 0);
            if (obj instanceof Method) {
                return ((Method) obj).getName();
            }
        }
        return invokeMethodName;
    }


    private static void print(LogInfo logInfo) {
        for (ILogger logger : LOGGERS) {
            logger.log(logInfo);
        }
    }

    public static String formatResult(Object result) {
        String resultStr = null;
        // A byte array is formatted as a MAC address; any other object array uses Arrays.toString,
        // and null stays null.
        if (result instanceof byte[]) {//mac地址数组
            resultStr = Utils.formatMacAddress((byte[]) result);
        } else if (result instanceof Object[]) {
            resultStr = Arrays.toString(((Object[]) result));
        } else if (result != null) {
            resultStr = result.toString();
        }
        return resultStr;
    }


}
