/*
 * Holds a Runnable with a task name and a pool ID, and hands SNThreadPool a wrapper that reports
 * the task's start and end to SNWatchDogManager. An empty name keeps "SNThreadPool", and an empty
 * ID keeps SNPriority.DEFAULT.
 */
package com.sina.snbaselib.threadpool.core;

import android.text.TextUtils;

import com.sina.snbaselib.watchdog.ISNThreadPoolStatus;
import com.sina.snbaselib.watchdog.SNWatchDogManager;

public class SNRunnable implements ISNThreadPoolStatus{
    private Runnable runnable;
    private String taskName = "SNThreadPool";
    private String ID = SNPriority.DEFAULT;

    /**
     * Leaves ID at SNPriority.DEFAULT, so the task runs on the default pool.
     */
    public SNRunnable(String name,Runnable runnable){
        this.runnable = runnable;
        if(!TextUtils.isEmpty(name)){
            this.taskName = name;
        }
    }

    public SNRunnable(String iD,String name,Runnable runnable){
        if(!TextUtils.isEmpty(iD)) {
            ID = iD;
        }
        this.runnable = runnable;
        if(!TextUtils.isEmpty(name)){
            this.taskName = name;
        }
    }

    public String getName() {
        return taskName;
    }

    public void setName(String name) {
        this.taskName = name;
    }

    public String getID() {
        return ID;
    }

    /**
     * Builds a new wrapper on every call. feed runs before the task and drive after it, and a task
     * that throws skips drive. A null runnable fails only when the wrapper runs.
     */
    public Runnable getRunnable(){
        return new Runnable() {
            @Override
            public void run() {
                feed(ID,System.currentTimeMillis());
                runnable.run();
                drive(ID,System.currentTimeMillis());
            }
        };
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
