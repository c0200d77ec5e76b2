/*
 * Runs Intent handling on the pool registered as SNThreadPoolConsts.LOCAL_SERVICE_NAME. sync
 * queues a task that, when it runs, looks up a listener by service name and passes it the intent.
 */
package com.sina.snbaselib.threadpool.service;

import android.content.Context;
import android.content.Intent;

import com.sina.snbaselib.threadpool.SNThreadPoolConsts;
import com.sina.snbaselib.threadpool.SNThreadPoolManager;

/**
 * 在线程池里把 Intent 交给按名字注册的 SNServiceListener，代替 IntentService
 */
public class SNIntentService {

    public static void sync(Context context, final Intent intent, final String serviceName) {
        SNThreadPoolManager.getInstance().execute(SNThreadPoolConsts.LOCAL_SERVICE_NAME, new Runnable() {
            @Override
            public void run() {
                // The lookup happens inside the task, not at submit time. A listener registered
                // after sync but before the task runs still gets the intent. With no listener
                // registered, the intent is dropped.
                SNServiceListener listener = SNThreadPoolManager.getInstance().getServiceListener(serviceName);
                if (listener != null) {
                    listener.onIntent(intent);
                }
            }
        });
    }
}
