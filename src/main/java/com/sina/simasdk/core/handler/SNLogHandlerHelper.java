/*
 * Runs delayed work on one background HandlerThread that is created lazily and reached through the
 * getInstance singleton. delayExecute sets up the thread and its Handler through initHandler,
 * cancels any pending post of the same runnable, and then posts it again with the new delay.
 * releaseHandler clears every pending post and quits the thread, and the next delayExecute builds
 * both again.
 */
package com.sina.simasdk.core.handler;

import android.os.Handler;
import android.os.HandlerThread;

import com.sina.snbaselib.log.SinaLog;

public class SNLogHandlerHelper {
    private static SNLogHandlerHelper mInstance;

    private static final String HANDLER_THREAD_NAME = "simaLogHandlerThread";
    private HandlerThread mHandlerThread;
    private Handler myHandler;

    /**
     * The first call creates the instance. The second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static SNLogHandlerHelper getInstance() {
        if (mInstance == null) {
            synchronized (SNLogHandlerHelper.class) {
                if (mInstance == null) {
                    mInstance = new SNLogHandlerHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * It is synchronized so that concurrent callers cannot start two threads. On any failure it
     * releases both objects and returns false, so that a retry starts from scratch.
     */
    private synchronized boolean initHandler() {
        try {
            if (mHandlerThread == null || !mHandlerThread.isAlive()) {
                mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
                mHandlerThread.start();
            }

            if (myHandler == null) {
                // HandlerThread.getLooper waits until the started thread has prepared its looper,
                // so the Handler is bound to that thread.
                myHandler = new Handler(mHandlerThread.getLooper());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogHandlerHelper::initHandler()");
            releaseHandler();
            return false;
        }
    }


    public void delayExecute(final long delay, final HandlerRunnable runnable) {

        if (runnable == null) return;

        try {
            // one retry if the handler could not be set up
            boolean isSuccess = initHandler();
            if (!isSuccess) {
                isSuccess = initHandler();
            }
            if (!isSuccess) {
                SinaLog.i("SIMA_SDK_LOG", "delayExecute init fail");
                return;
            }

            // A waiting copy of the runnable is replaced, not queued twice. For example,
            // delayExecute(500, r) followed 200 ms later by delayExecute(500, r) runs r once,
            // about 700 ms after the first call.
            removeRunnable(runnable);
            myHandler.postDelayed(runnable, delay);
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogHandlerHelper::" + runnable.getTag());
            e.printStackTrace();
            releaseHandler();
        }
    }


    /**
     * Does nothing before the first delayExecute or after releaseHandler, because myHandler is
     * null then.
     */
    public void removeRunnable(final HandlerRunnable runnable) {
        if (runnable == null) return;
        try {
            if (myHandler != null) {
                myHandler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pending callbacks are cleared before the thread quits. Each step has its own try, so a
     * failure in one still lets the other run.
     */
    public void releaseHandler() {
        try {
            if (myHandler != null) {
                myHandler.removeCallbacksAndMessages(null);
                myHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
