/*
 * Process-wide holder of the watchdog data store and a repeating print loop; init, only when
 * watching is on, deletes the old log file and posts a runnable that asks the manager to print
 * everything at once and again every 30 seconds.
 */
package com.sina.snbaselib.watchdog;

import com.badoo.mobile.util.WeakHandler;
import com.sina.snbaselib.threadpool.utils.SNThreadPoolUtil;

public class SNWatchDogHelper {
    private WeakHandler mHandler = new WeakHandler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SNWatchDogManager.getInstance().printAll();
            // Reposting from inside run keeps the loop going.
            mHandler.postDelayed(runnable, 30000L);
        }
    };
    private SNWatchDogData data = new SNWatchDogData();

    private static class SNWatchDogHelperINSTANCE {
        private static SNWatchDogHelper instance = new SNWatchDogHelper();
    }

    public static SNWatchDogHelper getInstance() {
        return SNWatchDogHelperINSTANCE.instance;
    }

    public void init() {
        if (SNWatchDogManager.getInstance().watch()) {
            SNThreadPoolUtil.initWatchDogFile();
            mHandler.post(runnable);
        }
    }

    public SNWatchDogData getData() {
        return data;
    }
}
