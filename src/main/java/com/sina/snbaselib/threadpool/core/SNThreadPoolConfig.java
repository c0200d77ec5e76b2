/*
 * Immutable thread pool settings produced by a Builder. The builder's fields start at the
 * SNThreadPoolConsts common defaults. build passes the builder to the private constructor, which
 * copies the four values into final fields that the getters return.
 */
package com.sina.snbaselib.threadpool.core;

import com.sina.snbaselib.threadpool.SNThreadPoolConsts;

/**
 * 线程池配置，默认值见 SNThreadPoolConsts.COMMON_*
 */
public class SNThreadPoolConfig {
    private final int coreSize;
    private final int maxSize;
    private final int keepAliveTime;
    private final int queueSize;

    private SNThreadPoolConfig(Builder builder) {
        coreSize = builder.coreSize;
        maxSize = builder.maxSize;
        keepAliveTime = builder.keepAliveTime;
        queueSize = builder.queueSize;
    }

    public int getCoreSize() {
        return coreSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 秒
     */
    public int getKeepAliveTime() {
        return keepAliveTime;
    }

    public int getQueueSize() {
        return queueSize;
    }

    /**
     * Each build call makes a new config, independent of later changes to the builder.
     */
    public static class Builder {
        private int coreSize = SNThreadPoolConsts.COMMON_CORE_SIZE;
        private int maxSize = SNThreadPoolConsts.COMMON_MAX_SIZE;
        private int keepAliveTime = SNThreadPoolConsts.COMMON_KEEP_ALIVE_TIME;
        private int queueSize = SNThreadPoolConsts.COMMON_QUEUE_SIZE;

        public SNThreadPoolConfig build() {
            return new SNThreadPoolConfig(this);
        }
    }
}
