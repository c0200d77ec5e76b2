/*
 * Reaches the runtime's finalizer watchdog daemon by reflection. Both methods load the daemon
 * class, read its static INSTANCE field and invoke a method found on its superclass: isRunning to
 * query the daemon, stop to halt it. When any lookup fails, the query returns false and the stop
 * only prints the stack trace.
 */
package com.sina.snbaselib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 停掉系统的 FinalizerWatchdogDaemon（旧版本上 finalize 超时会导致崩溃）
 */
public class WatchDogKiller {
    private static final String DAEMON_CLASS = "java.lang.Daemons$FinalizerWatchdogDaemon";

    public static boolean checkWatchDogAlive() {
        try {
            Class<?> clazz = Class.forName(DAEMON_CLASS);
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object daemon = instance.get(null);
            // isRunning and stop are looked up on the superclass, since that is where the daemon
            // gets them.
            Method isRunning = clazz.getSuperclass().getDeclaredMethod("isRunning");
            isRunning.setAccessible(true);
            return (Boolean) isRunning.invoke(daemon);
        } catch (Throwable e) {
            return false;
        }
    }

    public static void stopWatchDog() {
        try {
            Class<?> clazz = Class.forName(DAEMON_CLASS);
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object daemon = instance.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(daemon);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
