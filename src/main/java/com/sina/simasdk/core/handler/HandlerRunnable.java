/*
 * Runnable that carries a tag for SDK handler logging. The no-argument constructor gives an empty
 * tag.
 */
package com.sina.simasdk.core.handler;

/**
 * 交给 SNLogHandlerHelper 执行的任务，tag 用于日志
 */
public abstract class HandlerRunnable implements Runnable {
    private final String tag;

    public HandlerRunnable() {
        this("");
    }

    public HandlerRunnable(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
