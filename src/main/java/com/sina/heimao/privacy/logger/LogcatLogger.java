/*
 * Writes entries to logcat under the tag Privacy. Cache hits go out at error level with only the
 * method and cached value. Other calls go out at warning level with result, arguments and stack
 * trace.
 */
package com.sina.heimao.privacy.logger;

import android.util.Log;

import java.util.Arrays;

public class LogcatLogger implements ILogger {
    @Override
    public void log(LogInfo logInfo) {
        if (logInfo.hitCache) {
            Log.e("Privacy", "调用了隐私相关方法：" + logInfo.method + " ,返回缓存值：" + logInfo.getFormatResult());
        } else {
            String logMessage = "调用了隐私相关方法：" + logInfo.method + " ,返回值："
                    + logInfo.getFormatResult()
                    + " ,参数：" + Arrays.toString(logInfo.args);
            Log.w("Privacy", logMessage + " " + logInfo.getStackTrace());
        }
    }
}
