/*
 * Holds the names and sizes shared across the thread pool package. The *_THREAD_POOL strings are
 * the pool ids placed in SNRunnable and SNCallable, while the *_HANDLERTHREAD_ID strings key the
 * shared handler threads; SNThreadPoolManager.getThreadID maps DEFAULT_THREAD_POOL to
 * DEFAULT_HANDLERTHREAD_ID and HIGH_THREAD_POOL to HIGH_HANDLERTHREAD_ID.
 */
package com.sina.snbaselib.threadpool;

public class SNThreadPoolConsts {
	public static final String TAG = "SNThreadPool";
	public static final String DEFAULT_THREAD_PRE = "SNTHREAD_";
	public static final String DEFAULT_THREAD_SEPARATE = "_";
	public static final String DEFAULT_HANDLER_THREAD_PRE = "SNHANDLERTHREAD_";
	public static final int COMMON_CORE_SIZE = 5;//最小线程数量
	public static final int COMMON_MAX_SIZE = 20; //最大线程数量
	public static final int COMMON_KEEP_ALIVE_TIME = 60; //线程的存活时间
	public static final int COMMON_QUEUE_SIZE = 10000; //队列最大数量
	public static final int WATCHDOG_LOOP_TIME = 30000; //watchdog轮询间隔
	public static final String DEFAULT_THREAD_POOL = "SNTHREAD_DEFAULT";
	public static final String HIGH_THREAD_POOL = "SNTHREAD_HIGH";
	public static final String WATCHDOG_THREAD_POOL = "SNTHREAD_WATCHDOG";
	/**
	 * Also the initial name of the HandlerThread wrapper; quitHandlerThread refuses to remove this
	 * thread and the HIGH_HANDLERTHREAD_ID one.
	 */
	public static final String DEFAULT_HANDLERTHREAD_ID = "DEFAULT_HANDLERTHREAD_ID";
	public static final String HIGH_HANDLERTHREAD_ID = "HIGH_HANDLERTHREAD_ID";
	public static final String LOCAL_SERVICE_NAME = "SNIntentService";
	public static final int DELAY_HANDLER = 5000;
	public static final String TYPE_CMD = "TYPE_CMD";
	public static final String VALUE_CMD = "VALUE_CMD";
}
