/*
 * Receives one exposure report's result. retryCount is public and starts at 9.
 */
package com.garlavio.gklibrary.base;

/**
 * 曝光上报的结果：成功时为返回的 BaseBean，失败时为 null
 */
public abstract class ExposureCallback {
    /** 剩余的重试次数 */
    public int retryCount = 9;

    public abstract void callBack(BaseBean baseBean);
}
