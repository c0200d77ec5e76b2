/*
 * Serves as the single entry point for the thread pool package, routing work into three
 * collaborators held by one lazily created instance. Runnables and Callables are wrapped in
 * SNRunnable or SNCallable, tagged with a pool id and a task name, and handed to SNThreadPool;
 * loopers, handlers and thread ids come from SNHandlerThreadPool; and service listeners are kept
 * by name in SNIntentServiceData for SNIntentService. init must run before startService has any
 * effect, because context stays null until then. The execute, submit and pool-creation methods
 * check their arguments and, on an empty name or null task, log through SNThreadPoolLog and return
 * without acting, or return null where a result is expected.
 */
package com.sina.snbaselib.threadpool;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.badoo.mobile.util.WeakHandler;
import com.sina.snbaselib.threadpool.core.SNCallable;
import com.sina.snbaselib.threadpool.core.SNRunnable;
import com.sina.snbaselib.threadpool.core.SNThreadPool;
import com.sina.snbaselib.threadpool.core.SNThreadPoolConfig;
import com.sina.snbaselib.threadpool.core.SNThreadPoolExecutor;
import com.sina.snbaselib.threadpool.handlerthread.SNHandlerThreadPool;
import com.sina.snbaselib.threadpool.log.SNThreadPoolLog;
import com.sina.snbaselib.threadpool.service.SNIntentService;
import com.sina.snbaselib.threadpool.service.SNIntentServiceData;
import com.sina.snbaselib.threadpool.service.SNServiceListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Description:所有操作线程池的入口
 */
public class SNThreadPoolManager {

    private SNThreadPool mPool = new SNThreadPool();
    /**
     * Null until init runs; startService checks it and does nothing while it is null.
     */
    private Context context;
    private SNIntentService service = new SNIntentService();
    /**
     * Name-to-listener registry filled by both addListener and startService and read by
     * getServiceListener.
     */
    private SNIntentServiceData serviceData = new SNIntentServiceData();
    private SNHandlerThreadPool mHandlerThreadPool = new SNHandlerThreadPool();

    public static SNThreadPoolManager getInstance(){
        // The holder class is initialized on the first call, and the JVM runs its static
        // initializer once, so every caller gets the same instance.
        return SNThreadPoolManagerINSTANCE.instance;
    }

    /**
     * 初始化线程池和HandlerThread池
     *
     * **/
    public void init(Context context, SNThreadPoolConfig config){
        // Keeps the application context rather than the one passed in; a null argument throws here
        // before anything is set up.
        this.context = context.getApplicationContext();
        if(this.context!=null&&mPool!=null){
            mPool.init(this.context, config);
        }
        // The handler thread pool is initialized even when the executor pool step is skipped.
        mHandlerThreadPool.init();
    }

    /**
     * 默认的Init
     * **/
    public void init(Context context){
        // Uses a config built from an empty SNThreadPoolConfig.Builder.
        init(context, (new SNThreadPoolConfig.Builder()).build());
    }

    public void startService(String serviceName, Intent intent, IntentServiceTrans trans){
        if(context!=null){
            // The listener is added before SNIntentService.sync is called; when init has not run,
            // neither step happens and the call is silently dropped.
            serviceData.add(serviceName, trans);
            SNIntentService.sync(context, intent, serviceName);
        }
    }

    public void addListener(String name, SNServiceListener listener){
        serviceData.add(name, listener);
    }

    public SNServiceListener getServiceListener(String name){
        return serviceData.get(name);
    }

    /**
     * 默认共用HandlerThread的Looper，可用于创建WeakHandler
     * */
    public Looper getLooper(){
        return mHandlerThreadPool.getLooper(SNThreadPoolConsts.DEFAULT_HANDLERTHREAD_ID);
    }

    public Looper getHighLooper(){
        return mHandlerThreadPool.getLooper(SNThreadPoolConsts.HIGH_HANDLERTHREAD_ID);
    }

    /**
     * 新建一个HandlerThread
     **/
    public void newHandlerThread(String handlerThreadName){
        mHandlerThreadPool.add(handlerThreadName);
    }

    public void quitHandlerThread(String handlerThreadName){
        if(TextUtils.isEmpty(handlerThreadName)){
            return;
        }
        // The two shared handler threads are never removed this way, so a wrapper created with one
        // of those IDs cannot stop them.
        if(handlerThreadName.equals(SNThreadPoolConsts.DEFAULT_HANDLERTHREAD_ID)||
                handlerThreadName.equals(SNThreadPoolConsts.HIGH_HANDLERTHREAD_ID)){
            return;
        }
        mHandlerThreadPool.remove(handlerThreadName);
    }

    public Looper getNewLooper(String handlerThreadName){
        if(TextUtils.isEmpty(handlerThreadName)){
            return null;
        }
        // Adds the named thread before asking for its looper; an empty name returns null instead.
        mHandlerThreadPool.add(handlerThreadName);
        return mHandlerThreadPool.getLooper(handlerThreadName);
    }

    public WeakHandler getHandler(){
        // Each call builds a new WeakHandler on the same shared default looper.
        return new WeakHandler(getLooper());
    }

    public WeakHandler getHighHandler(){
        return new WeakHandler(getHighLooper());
    }

    /**
     * 新建一个WeakHandler,并且返回
     * **/
    public WeakHandler getNewHandler(String handlerThreadName){
        Looper looper = getNewLooper(handlerThreadName);
        if(looper!=null){
            return new WeakHandler(looper);
        }
        // Null only when getNewLooper returned null, as for an empty name.
        return null;
    }

    /**
     * 获取默认的ThreadID，如果已经被remove掉了那么该值总是为0
     * **/
    public int getThreadID(){
        return getThreadID(SNThreadPoolConsts.DEFAULT_THREAD_POOL);
    }

    /**
     * 获取对应的ThreadID，如果已经被remove掉了那么该值总是为0
     *
     * @param type 线程池的ID
     * **/
    public int getThreadID(String type){
        // Reports the id of the matching shared handler thread, not of an executor thread; any
        // other type, such as a custom pool id, returns 0, and a null type throws on equals.
        if(type.equals(SNThreadPoolConsts.DEFAULT_THREAD_POOL)){
            android.os.HandlerThread handlerThread = mHandlerThreadPool.getHandlerThread(SNThreadPoolConsts.DEFAULT_HANDLERTHREAD_ID);
            if(handlerThread!=null){
                return handlerThread.getThreadId();
            }
        }else if(type.equals(SNThreadPoolConsts.HIGH_THREAD_POOL)){
            android.os.HandlerThread handlerThread = mHandlerThreadPool.getHandlerThread(SNThreadPoolConsts.HIGH_HANDLERTHREAD_ID);
            if(handlerThread!=null){
                return handlerThread.getThreadId();
            }
        }
        return 0;
    }

    public int getNewThreadID(String handlerThreadName){
        // Returns 0 when no handler thread is registered under that name.
        android.os.HandlerThread handlerThread = mHandlerThreadPool.getHandlerThread(handlerThreadName);
        if(handlerThread!=null){
            return handlerThread.getThreadId();
        }
        return 0;
    }

    public void destroy(String type){
        if(mPool!=null){
            mPool.destroy(type);
        }
    }

    /**
     * 新建一个ThreadPool
     * **/
    @SuppressWarnings("unused")
    public void makeThreadPool(String id, SNThreadPoolConfig config){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(id)){
            SNThreadPoolLog.e("ID is empty!!!");
            return;
        }
        // Unlike makeSingleThread, this passes the given config, which may be null, straight to
        // initCustomThreadPool.
        mPool.initCustomThreadPool(id, config);
    }

    /**
     * 新建一个ThreadPool,使用默认配置
     * **/
    @SuppressWarnings("unused")
    public void makeThreadPool(String id){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(id)){
            SNThreadPoolLog.e("ID is empty!!!");
            return;
        }
        // Same checks as above, but passes null as the config.
        mPool.initCustomThreadPool(id, null);
    }

    public void makeSingleThread(String id) {
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(id)){
            SNThreadPoolLog.e("ID is empty!!!");
            return;
        }
        mPool.initSingleThreadPool(id);
    }

    public ExecutorService getService(String id){
        if(TextUtils.isEmpty(id)){
            SNThreadPoolLog.e("ID is empty!!!");
            return null;
        }
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return null;
        }
        // Looks the id up in the executor group held by mPool.
        return mPool.getGroup().get(id);
    }

    /**
     * 以type为任务名，把Runnable放入默认线程池中执行
     * **/
    public void execute(String type, Runnable runnable){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(type)||runnable==null){
            SNThreadPoolLog.e("ID is empty or runnable is null!!!");
            return;
        }
        // Here type is only the task name and the pool is always the default one; in the
        // three-argument form below, type is the pool id and fullName is the task name.
        mPool.execute(new SNRunnable(SNThreadPoolConsts.DEFAULT_THREAD_POOL, type, runnable));
    }

    public void execute(String type, String fullName, Runnable runnable){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(type)||TextUtils.isEmpty(fullName)||runnable==null){
            SNThreadPoolLog.e("ID or taskName is empty or runnable is null!!!");
            return;
        }
        mPool.execute(new SNRunnable(type, fullName, runnable));
    }

    @SuppressWarnings("unused")
    public void clearQueue(String type){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(type)){
            SNThreadPoolLog.e("ID is empty");
            return;
        }
        // The cast assumes the group stores SNThreadPoolExecutor instances; an id with no executor
        // is ignored.
        SNThreadPoolExecutor executor = (SNThreadPoolExecutor) mPool.getGroup().get(type);
        if(executor == null){
            return;
        }
        BlockingQueue<Runnable> queue = executor.getQueue();
        // Only the Runnables waiting in the executor's queue are removed.
        if(queue!=null && !queue.isEmpty()){
            //移除所有等待的Runnable
            queue.clear();
        }
    }

    /**
     * 放入默认的优先线程池中
     * **/
    @SuppressWarnings("unused")
    public void executeHigh(String fullName, Runnable runnable){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(TextUtils.isEmpty(fullName)||runnable==null){
            SNThreadPoolLog.e("taskName is empty or runnable is null!!!");
            return;
        }
        mPool.execute(new SNRunnable(SNThreadPoolConsts.HIGH_THREAD_POOL, fullName, runnable));
    }

    public void executeHigh(SNRunnable runnable){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(runnable==null||TextUtils.isEmpty(runnable.getName())){
            SNThreadPoolLog.e("taskName is empty or runnable is null!!!");
            return;
        }
        // Rewraps the name and inner Runnable into a new SNRunnable aimed at the high pool, so the
        // pool id carried by the given one is ignored.
        mPool.execute(new SNRunnable(SNThreadPoolConsts.HIGH_THREAD_POOL, runnable.getName(), runnable.getRunnable()));
    }

    /**
     * 执行一个SNRunnable
     **/
    public void execute(SNRunnable runnable){
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return;
        }
        if(runnable==null||TextUtils.isEmpty(runnable.getName())){
            SNThreadPoolLog.e("runnable is null!!!");
            return;
        }
        // Passed on unchanged, so it runs in whatever pool id the SNRunnable carries.
        mPool.execute(runnable);
    }

    /**
     * 以type为任务名，把Callable提交到默认线程池中
     * **/
    @SuppressWarnings("unused")
    public <T> Future<T> submit(String type, Callable<T> task) {
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return null;
        }
        if(task==null||TextUtils.isEmpty(type)){
            SNThreadPoolLog.e("callable is null!!!");
            return null;
        }
        // As with execute(type, runnable), type becomes the task name and the default pool is
        // used; callers must check for the null returned on bad input before calling get().
        SNCallable<T> callable = new SNCallable<>(SNThreadPoolConsts.DEFAULT_THREAD_POOL, type, task);
        return mPool.submit(callable);
    }

    /**
     * 在指定id的线程池中执行，
     * @param type 限定步入的优先级和类型
     * @param fullName 线程的名字
     * @param task 需要执行的Callable
     * **/
    public <T> Future<T> submit(String type, String fullName, Callable<T> task) {
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return null;
        }
        if(task==null||TextUtils.isEmpty(fullName)||TextUtils.isEmpty(type)){
            SNThreadPoolLog.e("taskName or ID is empty or callable is null!!!");
            return null;
        }
        return mPool.submit(new SNCallable<T>(type, fullName, task));
    }

    /**
     * 提交一个SNCallable
     * **/
    public <T> Future<T> submit(SNCallable<T> callable) {
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return null;
        }
        if(callable==null){
            SNThreadPoolLog.e("callable is null!!!");
            return null;
        }
        // The name is checked because the pool tasks are identified by it; an unnamed callable
        // returns null.
        if(TextUtils.isEmpty(callable.getName())){
            SNThreadPoolLog.e("callable.getName is empty!!!");
            return null;
        }
        return mPool.submit(callable);
    }

    /**
     * 放入默认的优先线程池中
     * **/
    @SuppressWarnings("unused")
    public <T> Future<T> submitHigh(String fullName, Callable<T> task) {
        if(mPool==null){
            SNThreadPoolLog.e("mPool is null!!!");
            return null;
        }
        if(task==null||TextUtils.isEmpty(fullName)){
            SNThreadPoolLog.e("callable is null!!!");
            return null;
        }
        // Targets the high pool with fullName as the task name.
        return mPool.submit(new SNCallable<>(SNThreadPoolConsts.HIGH_THREAD_POOL, fullName, task));
    }

    private static class SNThreadPoolManagerINSTANCE{
        static SNThreadPoolManager instance = new SNThreadPoolManager();
    }
}
