/*
 * Supplies the timestamp for logs. Once the server has answered, it uses server time advanced by
 * elapsed boot time; otherwise it uses local time.
 */
package com.sina.simasdk.sima;

import android.os.SystemClock;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.utils.SNLogUtils;

/**
 * 日志时钟（毫秒）：拿到过服务器时间时，以服务器时间加上之后经过的开机时间为准，否则用本地时间
 */
public class SIMAClock {

    public static long getServerTime() {
        SNLogGlobalPrams params = SNLogGlobalPrams.getInstance();
        if (params.serverTime > 0) {
            // For example, if serverTime was 1,000,000 with serverBaseElapsedRealtime 5,000, then
            // at elapsed 8,000 this returns 1,003,000, whatever the device clock says.
            return params.serverTime + (SystemClock.elapsedRealtime() - params.serverBaseElapsedRealtime);
        }
        return params.baseTimestamp > 0 ? SNLogUtils.getCurrentTime() : System.currentTimeMillis();
    }

    /**
     * 校准后的时间，作为事件的 servertime 属性
     */
    public static long calibrationTime() {
        return getServerTime();
    }
}
