/*
 * Tracks app sessions through activity lifecycle callbacks registered on the Application. Each
 * started activity raises a count and cancels any pending end. The first start outside a session
 * opens one, picks its id and notifies the listener. When the count falls back to zero, mEndTask
 * is posted to end the session after SESSION_TIMEOUT unless another activity starts first. start()
 * registers callbacks only if SNPackageUtils already holds an Application context.
 */
package com.sina.simasdk.core.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.simasdk.utils.SNPackageUtils;

import java.util.UUID;

/**
 * 会话监控：App 进入前台时开始会话，退到后台超过 SESSION_TIMEOUT 后结束会话
 */
public class SNSessionMonitor implements Application.ActivityLifecycleCallbacks {
    /** 后台多久算会话结束（毫秒） */
    public static final long SESSION_TIMEOUT = 30 * 1000L;

    private static final SNSessionMonitor sInstance = new SNSessionMonitor();

    /**
     * Uses the main looper, so the delayed end runs on the same thread as the lifecycle callbacks
     * that post and cancel it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SNSessionListener mListener;
    private Application mApplication;
    /**
     * Stays empty until the first session opens or getSessionId() fills it.
     */
    private String mSessionId = "";
    /**
     * Caller-supplied id for the next session only. It is read and cleared when that session
     * opens.
     */
    private String mStartSeId;
    private int mStartedCount;
    private boolean mInSession;
    /**
     * stop() never resets this, so needDeviceInfo is true only for the first session this
     * singleton ever opens.
     */
    private boolean mDeviceInfoSent;

    private final Runnable mEndTask = new Runnable() {
        @Override
        public void run() {
            // This guard turns the task into a no-op if stop() has already cleared the session.
            if (mInSession) {
                mInSession = false;
                if (mListener != null) {
                    mListener.onSessionEnd();
                }
            }
        }
    };

    public static SNSessionMonitor getInstance() {
        return sInstance;
    }

    public String getSessionId() {
        // Read before any session has started, this creates a 32-character id: a UUID with its
        // four dashes removed.
        if (TextUtils.isEmpty(mSessionId)) {
            mSessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return mSessionId;
    }

    /**
     * @param seId 第一个会话使用的 sessionId，为空时自己生成
     */
    public void start(SNSessionListener listener, String seId) {
        mListener = listener;
        mStartSeId = seId;
        Context context = SNPackageUtils.getContext();
        // Registers only once. A later start() just replaces the listener and the seed id, and a
        // Context that is not an Application is ignored.
        if (mApplication == null && context instanceof Application) {
            mApplication = (Application) context;
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    public void stop() {
        // Cancelling first means no onSessionEnd fires after stop. The current session id is kept.
        mHandler.removeCallbacks(mEndTask);
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
            mApplication = null;
        }
        mListener = null;
        mInSession = false;
        mStartedCount = 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // Coming back within the timeout cancels the pending end. For example, 10 seconds in the
        // background keeps the same session, while 31 seconds ends it.
        mHandler.removeCallbacks(mEndTask);
        if (!mInSession) {
            mInSession = true;
            String seId = mStartSeId;
            mStartSeId = null;
            // The listener receives the raw seed, which is null or empty when an id was generated,
            // not the id stored here.
            mSessionId = TextUtils.isEmpty(seId) ? UUID.randomUUID().toString().replace("-", "") : seId;
            boolean needDeviceInfo = !mDeviceInfoSent;
            mDeviceInfoSent = true;
            if (mListener != null) {
                mListener.onSessionStart(seId, needDeviceInfo);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, such as for an activity started before registration.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            mHandler.postDelayed(mEndTask, SESSION_TIMEOUT);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface SNSessionListener {
        void onSessionStart(String seId, boolean needDeviceInfo);

        void onSessionEnd();
    }
}
