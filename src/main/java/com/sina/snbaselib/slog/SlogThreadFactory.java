/*
 * Creates threads named with a fixed prefix plus a counter starting at 1, so prefix slog- gives
 * slog-1, slog-2 and so on.
 */
package com.sina.snbaselib.slog;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志线程工厂，线程名为前缀加序号
 */
public class SlogThreadFactory implements ThreadFactory {
    /**
     * The atomic counter keeps the numbers unique when threads are created concurrently.
     */
    private final AtomicInteger mCount = new AtomicInteger(1);
    private final String namePrefix;

    public SlogThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + mCount.getAndIncrement());
    }
}
