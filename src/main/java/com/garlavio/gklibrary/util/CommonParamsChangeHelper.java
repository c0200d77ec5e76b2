/*
 * Refreshes GK and QE data when a caller reports a common-parameter value that differs from the
 * one cached in ParamsUtil.sCommonParams. Refreshes that come within DELAY_TIME milliseconds of
 * the last accepted one are dropped.
 */
package com.garlavio.gklibrary.util;

import android.text.TextUtils;

import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.core.GkManagerCore;

/**
 * 公参变化时重新请求GK与QE（要解决快速切换场景重复请求问题）
 */
public class CommonParamsChangeHelper {
    /**
     * Time of the last accepted refresh; starting at 0, the first request always passes.
     */
    private long mLastRequestTime;
    public static final long DELAY_TIME = 500L; // 请求间隔时间 ms

    /**
     * 当外部更新公参时，需要调用该方法
     *
     * @param key         公参键，如 uid
     * @param paramValue  公参值，如 123
     */
    public void resetParams(String key, String paramValue) {
        if (ParamsUtil.sCommonParams == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Read for comparison only; this method never updates the cached value.
        String lastValue = ParamsUtil.sCommonParams.get(key);
        // A null new value triggers a refresh only when a non-empty value was cached; a non-null
        // one triggers it whenever it differs, e.g. uid "123" then "456".
        if (paramValue == null ){
            if (!TextUtils.isEmpty(lastValue)) {
                SinaLog.d("CommonParamsChangeHelper::resetParams::paramValue::" +paramValue+" lastValue::" + lastValue);
                request();
            }
        } else {
            if (!paramValue.equals(lastValue)) {
                SinaLog.d("CommonParamsChangeHelper::resetParams::paramValue::" +paramValue+" lastValue::" + lastValue);
                request();
            }
        }
    }

    /**
     * 距上次请求超过 DELAY_TIME 才重新请求
     */
    private void request() {
        long curTime = System.currentTimeMillis();
        long delayTime = curTime - mLastRequestTime;
        // Dropped, not deferred: with calls at t, t+300 and t+600 ms the second is ignored and the
        // third runs; a gap of exactly 500 ms is also ignored.
        if (delayTime > DELAY_TIME) {
           doRequest();
            mLastRequestTime = curTime;
        }
    }

    /**
     * Public and unthrottled; calling it directly does not move mLastRequestTime.
     */
    public void doRequest() {
        GkManagerCore.getInstance().requestGKApi();
        GkManagerCore.getInstance().requestQEApi();
    }

}
