/*
 * Adds up the byte sizes of the log contents passed to check and reports once the running total
 * reaches the limit from SNLogGlobalPrams.getLogMaxData. startCheck resets the total to zero and
 * must be called before each new batch.
 */
package com.sina.simasdk.core.logverify;

import android.text.TextUtils;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.snbaselib.log.SinaLog;

public class SimaBigLogStrategy {
     private int sLogTotalSize;

    public void startCheck() {
        sLogTotalSize = 0;
    }
    public static boolean isOpenStrategy() {

        return SNLogGlobalPrams.getInstance().useBigLogConfig;
    }

    public boolean check(String content) {
        // Empty or null content adds nothing and returns false.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Counts encoded bytes, not characters, so text that is not ASCII weighs more than its
        // length.
        int size = content.getBytes().length;
        sLogTotalSize += size;
        return checkEventsReachMaxSize(sLogTotalSize);
    }

    private boolean checkEventsReachMaxSize(int totalEventsSize) {
        try {
            // For example, with a limit of 1000, contents of 600 and then 400 bytes return false
            // and then true.
            if (((long) totalEventsSize) >= SNLogGlobalPrams.getInstance().getLogMaxData()) {
                return true;
            }
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "checkEventsSize error!");
        }
        return false;
    }

}
