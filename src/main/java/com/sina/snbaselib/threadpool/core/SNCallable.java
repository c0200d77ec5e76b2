/*
 * Wraps a Callable so that each run reports its start and end to SNWatchDogManager, and carries
 * the pool ID that SNThreadPool.submit uses to pick an executor. The ID defaults to
 * SNPriority.DEFAULT. When no method name is given, the task name comes from
 * SNThreadPoolUtil.getPreElementsName(). feed and drive pass the task name as the watchdog key and
 * the ID as the method name.
 */
package com.sina.snbaselib.threadpool.core;

import android.text.TextUtils;

import com.sina.snbaselib.threadpool.utils.SNThreadPoolUtil;
import com.sina.snbaselib.watchdog.ISNThreadPoolStatus;
import com.sina.snbaselib.watchdog.SNWatchDogManager;

import java.util.concurrent.Callable;

public class SNCallable<T> implements ISNThreadPoolStatus {
    private Callable<T> callable;
    private String taskName;
    private String ID = SNPriority.DEFAULT;

    public SNCallable(String iD, String methodName,final Callable<T> callable) {
        if (!TextUtils.isEmpty(iD)) {
            ID = iD;
        }
        if (TextUtils.isEmpty(methodName)) {
            this.taskName = SNThreadPoolUtil.getPreElementsName();
        } else {
            this.taskName = methodName;
        }
        // With a null callable the field stays null, and getCallable returns null. If the task
        // throws, drive is never called, so only the start time is reported.
        if(callable != null) {
            // wraps the task so the watchdog sees its start and end times
            this.callable = new Callable<T>() {
                @Override
                public T call() throws Exception {
                    feed(ID,System.currentTimeMillis());
                    T result = callable.call();
                    drive(ID,System.currentTimeMillis());
                    return result;
                }
            };
        }
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return taskName;
    }

    public void setName(String name) {
        this.taskName = name;
    }

    public Callable<T> getCallable() {
        return callable;
    }

    /**
     * The given callable is stored as is, without the feed and drive wrapper.
     */
    public void setCallable(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    public void feed(String methodName, long feedTime) {
        SNWatchDogManager.getInstance().feedNow(taskName, 10002,methodName,feedTime);
    }

    @Override
    public void drive(String methodName, long feedTime) {
        SNWatchDogManager.getInstance().driveNow(taskName, 10002,methodName,feedTime);
    }
}
