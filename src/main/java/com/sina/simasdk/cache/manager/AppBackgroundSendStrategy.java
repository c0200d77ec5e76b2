/*
 * Chains uploads while the app is in the background. After a batch succeeds with the app not in
 * the foreground, it schedules one more manager.send() on the shared SDK handler after mInterval
 * milliseconds.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.core.handler.HandlerRunnable;
import com.sina.simasdk.core.handler.SNLogHandlerHelper;
import com.sina.simasdk.utils.SNLogUtils;

/**
 * App 在后台时，一批发送成功后隔 interval 毫秒接着发送剩下的日志
 */
public class AppBackgroundSendStrategy {
    private final HandlerRunnable mSendTask;
    private final long mInterval;

    public AppBackgroundSendStrategy(final BaseLogManager manager, long interval) {
        mInterval = interval;
        // Built once and reused, so every call schedules the same runnable object.
        mSendTask = new HandlerRunnable("backgroundSend") {
            @Override
            public void run() {
                manager.send();
            }
        };
    }

    public void sendOnAppBackground(boolean success) {
        // A failure or a foreground app schedules nothing. The chain stops at the first failed
        // batch or when the app comes back to the front.
        if (success && !SNLogUtils.isAppOnForeground()) {
            SNLogHandlerHelper.getInstance().delayExecute(mInterval, mSendTask);
        }
    }
}
