/*
 * Runs Runnables after a delay on a private background HandlerThread that the constructor starts,
 * and can cancel every pending one at once.
 */
package com.sina.snbaselib.sessionid.core;

import android.os.Handler;
import android.os.HandlerThread;

public class SessionIdTaskHelper {
    private static final String TAG = "SessionIdTaskHelper";
    private Handler mHandler;

    public SessionIdTaskHelper() {
        init();
    }

    private void init() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public void startTask(Runnable runnable, long delayTime) {
        if (mHandler == null) {
            init();
        }
        // The delay is in milliseconds and counts from this call; the Runnable runs on the
        // HandlerThread, not on the caller's thread.
        mHandler.postDelayed(runnable, delayTime);
    }

    public void removeTask() {
        if (mHandler == null) {
            init();
        }
        // A null token removes every pending callback and message on this handler, whichever
        // Runnable startTask posted.
        mHandler.removeCallbacksAndMessages(null);
    }
}
