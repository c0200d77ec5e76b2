/*
 * Keeps one process-wide session id that is made on demand and cleared once the app has stayed in
 * the background past an expiry delay. Callers read the id through getSessionId, which also starts
 * or cancels the delayed clear task depending on whether the app is in the background. startPing
 * runs that same call on a fixed-rate timer, so the clear task keeps being rescheduled while in
 * the background. setExpiredTime sets both the clear delay and the ping interval. After a clear,
 * the next read builds a fresh id and tells the listener.
 */
package com.sina.snbaselib.sessionid;

import com.sina.snbaselib.SNBaseLibManager;
import com.sina.snbaselib.SNTextUtils;
import com.sina.snbaselib.base.MD5;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snbaselib.sessionid.core.SessionIdChangeListener;
import com.sina.snbaselib.sessionid.core.SessionIdInfo;
import com.sina.snbaselib.sessionid.core.SessionIdTaskHelper;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SessionIdManager {

    /**
     * The holder class is loaded on the first call to get, so the single instance is built lazily
     * and the JVM's class initialization makes that thread-safe.
     */
    private static class SessionIdManagerHolder {

        private static final SessionIdManager sInstance = new SessionIdManager();
    }

    public static SessionIdManager get() {

        return SessionIdManagerHolder.sInstance;
    }

    /**
     * Ping interval in seconds, kept at half the expiry time: setExpiredTime(10) gives a 5-second
     * ping and a 10000 ms clear delay.
     */
    private int mPingIntervalTime = 1;
    private long mExpiredTime = 2;

    private static final int DEFAULT_EXPIRED_TIME = 2;

    /**
     * Volatile because the ping thread and callers read it outside the lock in getSessionId.
     */
    private volatile String mSessionId = "";

    /**
     * Holds the parts the current id was hashed from; clearSessionId sets it to null and
     * restoreSessionInfo rebuilds it.
     */
    private SessionIdInfo mSessionIdInfo = new SessionIdInfo();

    private SessionIdManager() {}

    private volatile ScheduledExecutorService mSchedulePool = Executors
            .newSingleThreadScheduledExecutor();

    private SessionIdTaskHelper mTaskHelper = new SessionIdTaskHelper();

    // app从后台调度到前台
    public void onAppComeFromBackground() {

        removeClearSessionIdTask();
    }

    // app从前台退到后台
    public void onAppGotoBackground() {

        SinaLog.d("sessionId: onAppGotoBackground");
        addClearSessionIdTask();
    }

    public String getSessionId() {

        try {
            if (SNBaseLibManager.getInstance().isBackGround()) {
                addClearSessionIdTask();
            }
            else {
                removeClearSessionIdTask();
            }
            if (SNTextUtils.isEmpty(mSessionId)) {
                // Double-checked creation, so concurrent first readers make exactly one id and the
                // listener fires only once for it.
                synchronized (this) {
                    if (SNTextUtils.isEmpty(mSessionId)) {
                        mSessionId = createNewSessionId();
                        SessionIdChangeListener listener = mSessionIdChangeListener;
                        if(listener!=null){
                            listener.onSessionChange(mSessionId);
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            SinaLog.e(e, "getSessionId error");
        }
        return mSessionId;
    }

    private String createNewSessionId() {

        String uuid = UUID.randomUUID().toString();
        String currentTime = String.valueOf(System.currentTimeMillis());
        // Gives a three-digit value from 100 to 999.
        String randomValue = String.valueOf((new Random().nextInt(900) + 100));
        restoreSessionInfo(uuid, currentTime, randomValue);
        String md5 = MD5.hexdigest16(new StringBuilder(uuid).append(currentTime)
                .append(randomValue).toString());
        SinaLog.d(
                "sessionId: createNewSessionId: " + uuid + ", " + currentTime + ", " + randomValue);
        // On a missing or short digest the id stays empty, so the next getSessionId tries again.
        if (SNTextUtils.isEmpty(md5) || md5.length() < 10) {
            SinaLog.e("sessionId: createNewSessionId null");
            return "";
        }
        // The id is the first 10 hex characters of the 16-character digest.
        md5 = md5.substring(0, 10);
        return md5;
    }

    public void clearSessionId() {

        SinaLog.d("sessionId: clearSessionId");
        mSessionId = "";
        mSessionIdInfo = null;
    }

    private void restoreSessionInfo(String uuid, String currentTime, String randomValue) {

        try {
            // Read once, so a clear on another thread can't null it between the check and use.
            SessionIdInfo info = mSessionIdInfo;
            if (info == null) {
                info = new SessionIdInfo();
                mSessionIdInfo = info;
            }
            info.setUuid(uuid);
            info.setCurrentTime(currentTime);
            info.setRandomValue(randomValue);
        }
        catch (Throwable e) {
            SinaLog.e(e, "restoreSessionInfo error, concurrent");
        }
    }

    public SessionIdInfo getSessionIdInfo() {

        return mSessionIdInfo;
    }

    public void startPing() {

        if (mSchedulePool == null || mSchedulePool.isShutdown()) {
            mSchedulePool = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run comes after one interval, not at once.
        mSchedulePool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                SinaLog.d("SessionIdManager ping task");
                getSessionId();
            }
        }, mPingIntervalTime, mPingIntervalTime, TimeUnit.SECONDS);
    }

    public void stopPing() {

        if (mSchedulePool == null) {
            SinaLog.e("SessionIdManager mSchedulePool == null");
            return;
        }
        try {
            mSchedulePool.shutdown();
        }
        catch (Throwable e) {
            SinaLog.e("SessionIdManager shutdown error!");
        }
        // One last read after shutdown, so the clear task matches the app's state at that moment.
        getSessionId();
    }

    public void updateSessionIdTime() {
        getSessionId();
    }

    public void setExpiredTime(int expiredTime) {

        mExpiredTime = expiredTime;
        mPingIntervalTime = expiredTime / 2;
    }

    private SessionIdChangeListener mSessionIdChangeListener;
    public void setSessionIdChangeListener(SessionIdChangeListener listener) {

        this.mSessionIdChangeListener = listener;
    }

    private void initTaskHelper() {

        if (mTaskHelper == null) {
            mTaskHelper = new SessionIdTaskHelper();
        }
    }

    public void addClearSessionIdTask() {

        initTaskHelper();
        // Removes the earlier task before starting this one, so each call restarts the delay.
        removeClearSessionIdTask();
        mTaskHelper.startTask(new Runnable() {
            @Override
            public void run() {
                clearSessionId();
            }
        }, mExpiredTime * 1000L);
    }

    public void removeClearSessionIdTask() {

        initTaskHelper();
        mTaskHelper.removeTask();
    }
}
