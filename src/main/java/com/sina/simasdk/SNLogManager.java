/*
 * Static entry points of the logging SDK: debug output under one fixed tag, registering the config
 * listener, and setting up global parameters before the core manager.
 */
package com.sina.simasdk;

import android.content.Context;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.snbaselib.log.SinaLog;

/**
 * SIMA 日志的入口
 */
public class SNLogManager {
    private static final String TAG = "SIMA_SDK_LOG";

    public static void log(String msg) {
        SinaLog.d(TAG, msg);
    }

    /**
     * 注册配置回调：SDK 需要配置时由它填写
     */
    public static void initConfig(Context context, SNLogManagerCore.SimaConfigSetupListener listener) {
        // The context argument is not used here; only the listener is stored in the core
        // singleton.
        SNLogManagerCore.getInstance().setSimaConfigCollector(listener);
    }

    /**
     * 初始化公共参数、数据库、发送管理和会话
     */
    public static void initLogManager(Context context) {
        // Order matters as written: global parameters are set up first with the application
        // context, then the core is initialised with the context as given.
        SNLogGlobalPrams.getInstance().init(context.getApplicationContext());
        SNLogManagerCore.getInstance().init(context);
    }
}
