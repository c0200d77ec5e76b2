/*
 * Mimics the java.lang.Thread API but runs its Runnable on SNThreadPoolManager's pools instead of
 * a new thread. A constructor wraps the Runnable once in an SNRunnable aimed at the default pool
 * or, when high is true, the high pool, and start hands that same object to the manager each time
 * it is called; the static sleep methods delegate to java.lang.Thread.
 */
package com.sina.snbaselib.threadpool;

import android.text.TextUtils;

import com.sina.snbaselib.threadpool.core.SNRunnable;
import com.sina.snbaselib.threadpool.utils.SNThreadPoolUtil;

/**
 * 通过SNThreadPoolManager的线程池来执行Runnable的Thread
 */
public class Thread{

    private SNRunnable runnable;

    private Thread(){

    }

    public Thread(Runnable runnable){
        init(runnable, null, false);
    }

    public Thread(Runnable runnable, boolean high){
        init(runnable, null, high);
    }

    public Thread(Runnable runnable, String name){
        init(runnable, name, false);
    }

    public Thread(Runnable runnable, String name, boolean high){
        init(runnable, name, high);
    }

    private void init(Runnable runnable, String name, boolean high){
        // A null Runnable leaves the field null, so start later does nothing rather than throwing.
        if(runnable == null){
            return;
        }
        if(TextUtils.isEmpty(name)){
            // With no name given, one is built by SNThreadPoolUtil.getPreElementsName(3); the
            // manager's execute rejects an SNRunnable whose name is empty.
            name = SNThreadPoolUtil.getPreElementsName(3);
        }
        if(high){
            this.runnable = new SNRunnable(SNThreadPoolConsts.HIGH_THREAD_POOL, name, runnable);
        }else{
            this.runnable = new SNRunnable(SNThreadPoolConsts.DEFAULT_THREAD_POOL, name, runnable);
        }
    }

    public void start(){
        if(runnable != null){
            // Each call submits the same SNRunnable again, so calling start twice runs the task
            // twice.
            SNThreadPoolManager.getInstance().execute(runnable);
        }
    }

    public static void sleep(long sleep) throws InterruptedException {
        java.lang.Thread.sleep(sleep);
    }

    public static void sleep (long millis, int nanos) throws InterruptedException{
        java.lang.Thread.sleep(millis, nanos);
    }
}
