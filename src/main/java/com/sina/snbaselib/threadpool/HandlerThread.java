/*
 * Stands in for android.os.HandlerThread without owning a thread: each method forwards to the
 * SNThreadPoolManager singleton. The constructors store a name, a priority and a create flag
 * through init, and that flag decides where getLooper, getThreadId and quit go. With create true,
 * init asks the manager to add a handler thread under the name, and later calls address that named
 * thread; otherwise a negative priority selects the shared high looper and any other priority the
 * shared default one.
 */
package com.sina.snbaselib.threadpool;

import android.os.Looper;

/**
 * Description:非极端情况下替代HandlerThread
 * 使用SNThreadPoolManager中共用的或独立创建的HandlerThread的Looper
 */
public class HandlerThread{

    private String name = SNThreadPoolConsts.DEFAULT_HANDLERTHREAD_ID;

    private int mPriority = 0;

    /**
     * Fixed at construction; true means this object addresses its own named handler thread rather
     * than a shared one.
     */
    private boolean isCreate = false;

    public HandlerThread(String name){
        init(name, 0, false);
    }

    public HandlerThread(String name, int priority){
        init(name, priority, false);
    }

    public HandlerThread(String name, int priority, boolean create){
        init(name, priority, create);
    }

    public HandlerThread(String name, boolean create){
        init(name, 0, create);
    }

    protected void onLooperPrepared(){

    }

    private void init(String name, int priority, boolean create) {
        this.name = name;
        this.mPriority = priority;
        this.isCreate = create;
        //是否是独立的HandlerThread
        if(create){
            SNThreadPoolManager.getInstance().newHandlerThread(name);
        }
    }

    public void start(){

    }

    /**
     * 获取HandlerThread的Looper
     *
     * 使用方法为：
     * maAsyncHandler = new WeakHandler(getLooper());
     */
    public Looper getLooper() {
        // Example: new HandlerThread("img", -2) gets the high looper, new HandlerThread("img", 5)
        // the default one, and new HandlerThread("img", true) the looper added as "img".
        if(isCreate){
            return SNThreadPoolManager.getInstance().getNewLooper(name);
        }else if(mPriority < 0){
            return SNThreadPoolManager.getInstance().getHighLooper();
        }else{
            return SNThreadPoolManager.getInstance().getLooper();
        }
    }

    /**
     * 停止独立创建的HandlerThread
     */
    public boolean quit() {
        if(isCreate){
            SNThreadPoolManager.getInstance().quitHandlerThread(name);
        }
        // Returns true even when nothing was stopped, as for the shared threads.
        return true;
    }

    public boolean quitSafely() {
        return quit();
    }

    public int getThreadId() {
        if(isCreate){
            return SNThreadPoolManager.getInstance().getNewThreadID(name);
        }else if(mPriority < 0){
            return SNThreadPoolManager.getInstance().getThreadID(SNThreadPoolConsts.HIGH_THREAD_POOL);
        }else{
            return SNThreadPoolManager.getInstance().getThreadID(SNThreadPoolConsts.DEFAULT_THREAD_POOL);
        }
    }
}
