/*
 * String IDs that name the pools SNThreadPool.init creates and that tasks use to pick one.
 */
package com.sina.snbaselib.threadpool.core;

public class SNPriority {

    /**
     * 默认线程
     */
    public static final String DEFAULT = "SNTHREAD_DEFAULT";

    /**
     * 插队线程
     */
    public static final String HIGH = "SNTHREAD_HIGH";

    /**
     * IO线程
     */
    public static final String IO = "SNTHREAD_DEFAULT";

}
