/*
 * Keeps a group of executors keyed by string ID, sends SNRunnable and SNCallable tasks to the
 * executor for their ID, and reports pool counters to SNWatchDogManager. init must run first. It
 * builds the DEFAULT pool, bounded by the config, and the HIGH pool, which grows without a queue.
 * Any other ID gets a pool built on first use by initCustomThreadPool. This object is the
 * rejection handler of every SNThreadPoolExecutor it creates. When watching is on, a static
 * Handler polls the counters of every SNThreadPoolExecutor every five seconds.
 */
package com.sina.snbaselib.threadpool.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sina.snbaselib.SNBaseLibManager;
import com.sina.snbaselib.threadpool.SNThreadPoolConsts;
import com.sina.snbaselib.threadpool.exception.SNThreadPoolException;
import com.sina.snbaselib.watchdog.SNWatchDogManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理器
 */
public class SNThreadPool implements RejectedExecutionHandler {

    private SNThreadPoolGroup mWorkerGroup = new SNThreadPoolGroup();

    /**
     * 用于定时获取线程池的信息
     */
    private ExecutorService mWatchDogWorker;

    private Context mContext;
    /**
     * Static, so one polling handler is shared by all instances. It is created with Handler's
     * no-argument constructor, so it binds to the looper of the thread that first loads this
     * class, and its handleMessage runs there.
     */
    private static final MyHandler handler = new MyHandler();

    public SNThreadPool(){
        // This single thread only posts the first poll message; the polling itself runs on the
        // handler's looper.
        mWatchDogWorker= Executors.newSingleThreadExecutor(
                new ThreadFactory(){
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "SNTHREAD_WATCHDOG");
                    }
                }
        );
    }

    public final SNThreadPoolGroup getGroup() {
        return mWorkerGroup;
    }

    /**
     * A null context returns without creating any pool. A null threadPoolConfig causes a
     * NullPointerException further down.
     */
    public void init(Context context, SNThreadPoolConfig threadPoolConfig) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        // This must happen before the first poll message is posted below, or handleMessage would
        // find no group and stop.
        handler.setGroup(mWorkerGroup);

        // With this bounded queue, threads beyond the core size start only once it is full. Tasks
        // are rejected once it is full and the pool is at its maximum.
        BlockingQueue<Runnable> normalQueue = new ArrayBlockingQueue<>(threadPoolConfig.getQueueSize());
        SNThreadPoolExecutor normalService = new SNThreadPoolExecutor(
                threadPoolConfig.getCoreSize(),
                threadPoolConfig.getMaxSize(),
                threadPoolConfig.getKeepAliveTime(),
                TimeUnit.SECONDS,
                normalQueue,
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, SNPriority.DEFAULT + " #" + mCount.getAndIncrement());
                    }
                }, this);
        normalService.setRejectedExecutionHandler(this);
        mWorkerGroup.put(normalService,SNPriority.DEFAULT);
        if(SNWatchDogManager.getInstance().watch()) {
            SNWatchDogManager.getInstance().update(10002, SNPriority.DEFAULT, normalService.getPoolSize(), normalService.getActiveCount(), normalService.getTaskCount(), normalService.getCompletedTaskCount());
        }

        // A SynchronousQueue holds nothing. With zero core threads and no real maximum, each task
        // goes to an idle thread or a new one, and idle threads end after 60 seconds.
        BlockingQueue<Runnable> priorQueue = new SynchronousQueue<>();
        SNThreadPoolExecutor highService = new SNThreadPoolExecutor(0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                priorQueue,
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, SNPriority.HIGH + " "+mCount.getAndIncrement());
                    }
                }, this);
        mWorkerGroup.put(highService,SNPriority.HIGH);
        if(SNWatchDogManager.getInstance().watch()) {
            SNWatchDogManager.getInstance().update(10002, SNPriority.HIGH, highService.getPoolSize(), highService.getActiveCount(), highService.getTaskCount(), highService.getCompletedTaskCount());
        }

        // One delayed message starts a poll that keeps renewing itself; see
        // MyHandler.handleMessage.
        if(SNWatchDogManager.getInstance().watch()) {
            mWatchDogWorker.execute(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(0, 5000);
                }
            });
        }
    }

    /**
     * Shuts down and removes custom pools only; DEFAULT and HIGH keep running. A later task for
     * one of those IDs creates a fresh pool. An empty key ends the whole loop.
     */
    public void destroy(){
        Set<Map.Entry<String, SNThreadPoolGroup.ThreadItem>> set = getGroup().getData().entrySet();
        for (Map.Entry<String, SNThreadPoolGroup.ThreadItem> stringThreadItemEntry : set) {
            String namespace = stringThreadItemEntry.getKey();
            if (TextUtils.isEmpty(namespace)) return;
            if (namespace.equals(SNPriority.DEFAULT) || namespace.equals(SNPriority.HIGH)) continue;
            SNThreadPoolGroup.ThreadItem threadItem = stringThreadItemEntry.getValue();
            if (threadItem == null) continue;
            ExecutorService service = threadItem.service;
            if (service == null) continue;
            service.shutdown();
            getGroup().getData().remove(namespace);
        }
    }

    /**
     * shutdown lets tasks already queued finish but refuses new ones. The ID is removed even when
     * no pool existed, and the next task with that ID builds a fresh pool.
     */
    public void destroy(String threadId){
        if(TextUtils.isEmpty(threadId) || threadId.equals(SNPriority.DEFAULT) || threadId.equals(SNPriority.HIGH)) return;
        SNThreadPoolGroup.ThreadItem item = getGroup().getData().get(threadId);
        if(item != null) item.service.shutdown();
        getGroup().getData().remove(threadId);
    }


    public void execute(SNRunnable runnable){
        // An empty ID drops the task silently, even in debug mode, unlike submit.
        if(TextUtils.isEmpty(runnable.getID())) return;
        if(TextUtils.isEmpty(runnable.getName())) {
            if (SNBaseLibManager.getInstance().debug()) {
                throw new SNThreadPoolException("thread name is empty!!!");
            } else {
                runnable.setName("SNThreadPool");
            }
        }
        if(getGroup() == null) return;
        // Pools for unknown IDs are built on demand with default settings. Before init this
        // includes DEFAULT itself, whose threads are then named "SNTHREAD_SNTHREAD_DEFAULT_1" and
        // so on.
        if(!getGroup().exists(runnable.getID())) initCustomThreadPool(runnable.getID(), null);
        // getRunnable supplies the wrapper that reports the task's start and end to the watchdog.
        getGroup().get(runnable.getID()).execute(runnable.getRunnable());
    }

    /**
     * Returns null in release mode for an empty ID or a missing group, so callers must handle a
     * null Future. A rejected task's Future is cancelled.
     */
    public <T> Future<T> submit(SNCallable<T> callable){
        if(TextUtils.isEmpty(callable.getID())){
            if(SNBaseLibManager.getInstance().debug()){
                throw new SNThreadPoolException("getID is empty!!!");
            } else {
                return null;
            }
        }
        if(TextUtils.isEmpty(callable.getName())) {
            if (SNBaseLibManager.getInstance().debug()) {
                throw new SNThreadPoolException("thread name is empty!!!");
            } else {
                callable.setName("SNThreadPool");
            }
        }
        if(getGroup() == null) {
            if (SNBaseLibManager.getInstance().debug()) {
                throw new SNThreadPoolException("getGroup is empty!!!");
            } else {
                return null;
            }
        }
        if(!getGroup().exists(callable.getID())) initCustomThreadPool(callable.getID(), null);
        // If the SNCallable was built with a null callable, the executor's submit receives null
        // and throws a NullPointerException.
        return getGroup().get(callable.getID()).submit(callable.getCallable());
    }

    /**
     * 初始化线程池
     */
    public void initCustomThreadPool(String ID,SNThreadPoolConfig threadPoolConfig){
        if(TextUtils.isEmpty(ID)) return;
        // An ID already in the group keeps its pool, and the given config is ignored.
        if(mWorkerGroup != null && mWorkerGroup.getData().containsKey(ID)) return;

        if(threadPoolConfig == null) {
            threadPoolConfig = new SNThreadPoolConfig.Builder().build();
        }
        // Thread names join this prefix and a counter, so ID "img" gives "SNTHREAD_img_1",
        // "SNTHREAD_img_2" and so on.
        final String threadID = "SNTHREAD_"+ID+"_";
        // Capacity is fixed at COMMON_QUEUE_SIZE, and the config's queue size is not used. Threads
        // beyond core start only when this queue is full.
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(SNThreadPoolConsts.COMMON_QUEUE_SIZE);
        SNThreadPoolExecutor threadService = new SNThreadPoolExecutor(
                threadPoolConfig.getCoreSize(),
                threadPoolConfig.getMaxSize(),
                threadPoolConfig.getKeepAliveTime(),
                TimeUnit.SECONDS,
                queue,
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, threadID + mCount.getAndIncrement());
                    }
                }, this);
        threadService.setRejectedExecutionHandler(this);
        // Unlike the reports in init, this one is not gated by watch().
        SNWatchDogManager.getInstance().update(10002,ID,threadService.getPoolSize(),threadService.getActiveCount(),threadService.getTaskCount(),threadService.getCompletedTaskCount());
        mWorkerGroup.put(threadService,ID);
    }

    /**
     * 初始化线程池
     */
    public void initSingleThreadPool(String ID){
        // All tasks for this ID run one after another on a single thread named "SNTHREAD_" plus
        // the ID. There is no check for an empty or existing ID, so put replaces any entry already
        // stored under ID.
        ExecutorService single = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "SNTHREAD_"+ID);
            }
        });
        // These are fixed figures, not live counts. The poller skips this pool later because it is
        // not an SNThreadPoolExecutor.
        SNWatchDogManager.getInstance().update(10002,ID,1,1,1l,-1l);
        mWorkerGroup.put(single,ID);
    }


    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // A rejected submit is cancelled, so its Future's get() ends with a CancellationException
        // instead of waiting forever. Rejections are not reported before init. In every case the
        // task is discarded without an exception.
        if (r instanceof Future) {
            ((Future<?>) r).cancel(false);
        }
        if (mContext == null) {
            return;
        }

        // Counters are read at the moment of rejection and reported under an empty key, so they
        // are not tied to any pool ID.
        int poolSize = executor.getPoolSize();
        int activeSize = executor.getActiveCount();
        long taskCount = executor.getTaskCount();
        long completedCount = executor.getCompletedTaskCount();
        SNWatchDogManager.getInstance().update(10002,"",poolSize,activeSize,taskCount,completedCount);
    }


    /**
     * Static nested class, so it holds no reference to an SNThreadPool; it reaches pools only
     * through the group that init sets.
     */
    private static class MyHandler extends Handler {
        private SNThreadPoolGroup group;

        void setGroup(SNThreadPoolGroup group) {
            this.group = group;
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning here without reposting ends the polling loop.
            if (group == null) return;
            Set<Map.Entry<String, SNThreadPoolGroup.ThreadItem>> set = group.getData().entrySet();
            for (Map.Entry<String, SNThreadPoolGroup.ThreadItem> value : set) {
                SNThreadPoolGroup.ThreadItem item = value.getValue();
                // Skips entries that are not an SNThreadPoolExecutor, such as pools from
                // initSingleThreadPool.
                if (item.service == null || !(item.service instanceof SNThreadPoolExecutor)) continue;
                SNThreadPoolExecutor executor = (SNThreadPoolExecutor) item.service;
                SNWatchDogManager.getInstance().update(10002,value.getKey(),executor.getPoolSize(), executor.getActiveCount(), executor.getTaskCount(), executor.getCompletedTaskCount());
            }
            // Reposts through the shared static handler, so a single message keeps the poll
            // running every 5000 ms.
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }
}
