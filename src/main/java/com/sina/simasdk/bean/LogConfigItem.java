/*
 * Upload policy for one queue, with the field initialisers as defaults. Gson builds the object
 * through the implicit no-argument constructor, so any key missing from the JSON keeps its initial
 * value. The getters only read; nothing changes an item after parsing. The default expireTime of
 * 259200000 ms equals 72 hours.
 */
package com.sina.simasdk.bean;

/**
 * 一个日志队列的上传策略；JSON 里没有的项取默认值（都大于 0）
 */
public class LogConfigItem {
    /** 一次上传的条数 */
    private int uploadStepNum = 20;
    /** 超过容量时删除最旧日志的比例 */
    private float deleteStep = 0.1f;
    /** 轮询上传的间隔（秒） */
    private long uploadStepTime = 5;
    /** App 在后台时补发的间隔（毫秒） */
    private long sendIntervalTime = 60 * 1000L;
    /** 失败重试次数，用完后转入错误表 */
    private int retry = 5;
    /** 表的容量 */
    private int maxNum = 1000;
    /** 移动网络下非即时日志达到 maxNum * rate 才上传 */
    private float rate = 0.8f;
    /** 1 为开启轮询（错误表） */
    private int switchOn = 1;
    /** 日志的有效期（毫秒） */
    private long expireTime = 259200000L;

    public int getUploadStepNum() {
        return uploadStepNum;
    }

    /**
     * A fraction of maxNum. BaseTable.trim deletes ceil(maxNum * deleteStep) rows at least; with
     * the defaults that is 1000 * 0.1 = 100.
     */
    public float getDeleteStep() {
        return deleteStep;
    }

    /**
     * Returns seconds (default 5), unlike getSendIntervalTimeLong, which returns milliseconds
     * (default 60000).
     */
    public long getUploadStepTimeLong() {
        return uploadStepTime;
    }

    public long getSendIntervalTimeLong() {
        return sendIntervalTime;
    }

    public int getRetry() {
        return retry;
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * With the defaults the threshold is 1000 * 0.8 = 800 logs.
     */
    public float getRate() {
        return rate;
    }

    public int getSwitchOn() {
        return switchOn;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
