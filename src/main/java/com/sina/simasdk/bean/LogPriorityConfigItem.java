/*
 * Priority-log limits returned as constants, not read from any config: minimum count 10, batch
 * size 20, capacity 100.
 */
package com.sina.simasdk.bean;

/**
 * 优先级日志的发送策略（没有服务端配置，使用固定值）
 */
public class LogPriorityConfigItem {

    /** 优先级日志少于该数量时与数据库中的日志合并发送 */
    public int getUploadMinCount() {
        return 10;
    }

    public int getUploadStepNum() {
        return 20;
    }

    public int getMaxNum() {
        return 100;
    }
}
