/*
 * Swaps in the given APM configuration, initialises the check log, and starts network diagnosis
 * only when both APM and netdiagno are enabled.
 */
package com.calridex.agent.android;

import android.content.Context;

import com.calridex.agent.android.harvest.checklog.CheckLogHelper;
import com.calridex.agent.android.instrumentation.TracerRoute;

/**
 * APM 入口：agentConfiguration 为正在使用的配置，start 之前全部关闭
 */
public class SinaAppAgent {

    /**
     * volatile, so a configuration set by start on one thread is seen by readers on other threads.
     */
    public static volatile ApmConfig agentConfiguration = new ApmConfig();

    /**
     * 装入配置，并按配置启动校验日志和网络诊断
     */
    public static void start(Context context, ApmConfig config) {
        agentConfiguration = config;
        CheckLogHelper.getInstance().init(context);
        if (config.isAPMEnable() && config.isNetdiagnoEnable()) {
            TracerRoute.getInstance().start();
        }
    }
}
