/*
 * Keeps HandlerThreads in a map keyed by id, starting each one on creation and, when the watchdog
 * is on, giving its Looper an SNPrinter so dispatched messages are reported. init adds the two
 * built-in ids, add creates more, remove quits one and drops it, and the getters look up a thread
 * or its Looper by id.
 */
package com.sina.snbaselib.threadpool.handlerthread;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.snbaselib.threadpool.core.Looper.SNPrinter;
import com.sina.snbaselib.watchdog.SNWatchDogManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SNHandlerThreadPool {
    /**
     * Concurrent map, so lookups need no lock; only add is synchronized against creating a
     * duplicate.
     */
    private Map<String, SNHandlerThreadPoolItem> mItems = new ConcurrentHashMap<String, SNHandlerThreadPoolItem>();
    /**
     * Supplies numbered fallback names for items created with an empty id.
     */
    private AtomicInteger mNum = new AtomicInteger(0);

    public void init() {
        if (!mItems.containsKey("DEFAULT_HANDLERTHREAD_ID")) {
            SNHandlerThreadPoolItem item = new SNHandlerThreadPoolItem("DEFAULT_HANDLERTHREAD_ID");
            mItems.put("DEFAULT_HANDLERTHREAD_ID", item);
        }
        if (!mItems.containsKey("HIGH_HANDLERTHREAD_ID")) {
            SNHandlerThreadPoolItem item = new SNHandlerThreadPoolItem("HIGH_HANDLERTHREAD_ID");
            mItems.put("HIGH_HANDLERTHREAD_ID", item);
        }
    }

    public synchronized void add(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // A duplicate id keeps the existing thread, and no second thread is started.
        if (mItems.containsKey(id)) {
            return;
        }
        SNHandlerThreadPoolItem item = new SNHandlerThreadPoolItem(id);
        mItems.put(id, item);
    }

    public void remove(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (mItems.containsKey(id)) {
            SNHandlerThreadPoolItem item = mItems.get(id);
            if (item != null) {
                // quitSafely, from API 18, lets messages that are already due run before the
                // Looper stops; older devices use quit, which drops all pending messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    item.mHandlerThread.quitSafely();
                } else {
                    item.mHandlerThread.quit();
                }
                mItems.remove(id);
            }
        }
    }

    public HandlerThread getHandlerThread(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        SNHandlerThreadPoolItem item = mItems.get(id);
        if (item == null) {
            return null;
        }
        return item.mHandlerThread;
    }

    public Looper getLooper(String id) {
        HandlerThread item = getHandlerThread(id);
        if (item != null) {
            // HandlerThread.getLooper waits until the thread's Looper is ready and returns null if
            // the thread is no longer alive.
            return item.getLooper();
        }
        return null;
    }

    public class SNHandlerThreadPoolItem {
        HandlerThread mHandlerThread;
        SNPrinter mPrinter;

        public SNHandlerThreadPoolItem(String id) {
            init(id);
        }

        private void init(String id) {
            String name = id;
            if (TextUtils.isEmpty(name)) {
                name = "SNHANDLERTHREAD_#" + mNum.getAndIncrement();
            }
            mHandlerThread = new HandlerThread(name);
            // Started before the getLooper call below, because getLooper on a thread that is not
            // alive returns null.
            mHandlerThread.start();
            // the printer reports dispatched messages to the watchdog
            if (SNWatchDogManager.getInstance().watch()) {
                mPrinter = new SNPrinter(name);
                mHandlerThread.getLooper().setMessageLogging(mPrinter);
            }
        }

    }
}
