/*
 * Callback that receives a failure value of type T through execute.
 */
package com.sina.snbaselib.threadpool.core;

/**
 * 线程异常监听器
 */
public interface SNThreadFailureListener<T> {

    void execute(T error);

}
