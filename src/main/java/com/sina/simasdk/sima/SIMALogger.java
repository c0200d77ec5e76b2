/*
 * Implements ISNLogger as an eagerly created singleton. It converts events to JSON through
 * EventRecorder and passes the JSON to a new SIMAUploadTask with the arguments: an empty string,
 * the JSON, an ext flag, and for batches the app version. On API 11 and later the task runs on an
 * executor chosen by isUseNewThreadPool. If starting the task throws, a fresh task is tried with
 * plain execute. If that also fails, or no JSON was produced, the listener receives failure code
 * -1001.
 */
package com.sina.simasdk.sima;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.SNLogManager;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.snbaselib.log.SinaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SIMALogger implements ISNLogger {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static SIMALogger simaInstance = new SIMALogger();
    /**
     * Becomes true after onSessionChange(false) and false after onSessionChange(true).
     */
    private boolean mIsSessionEnd;
    /**
     * It is volatile so that a value set through setIsUseNewThreadPool is seen by threads calling
     * getExecutor.
     */
    private static volatile boolean isUseNewThreadPool;

    public static SIMALogger getInstance() {
        return simaInstance;
    }

    private SIMALogger() {
        mIsSessionEnd = false;
    }

    private boolean processEvent(SNBaseEvent event, SIMAUploadTask.OnSIMAUploadListener listener) {
        // Events that are not SIMA events return false without notifying the listener. Every other
        // path returns true even if the upload never started, and failure is reported only through
        // the listener.
        if (!(event instanceof SIMABaseEvent)) return false;

        String jsonLog = EventRecorder.addEvent((SIMABaseEvent) event);
        if (jsonLog != null) {
            SIMAUploadTask task = new SIMAUploadTask();
            if (listener != null) {
                task.setOnSIMAUploadListener(listener);
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // A single event always passes false as the ext flag and passes no app
                    // version.
                    task.executeOnExecutor(getExecutor(), "", jsonLog, String.valueOf(false));
                } else {
                    task.execute("", jsonLog, String.valueOf(false));
                }
            } catch (Exception e) {
                SinaLog.e("SIMA_SDK_LOG", e, "processEvent event:");
                // a task that has already been started cannot be executed again
                SIMAUploadTask task2 = new SIMAUploadTask();
                if (listener != null) {
                    task2.setOnSIMAUploadListener(listener);
                }
                try {
                    // The retry uses plain execute and does not choose between executors.
                    task2.execute("", jsonLog, String.valueOf(false));
                } catch (Exception e2) {
                    if (listener != null) {
                        listener.onSIMAUpload(false, SIMAUploadTask.getCurrentResultModel(), -1001);
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.onSIMAUpload(false, SIMAUploadTask.getCurrentResultModel(), -1001);
            }
        }
        return true;
    }

    @Override
    public void init() {
        SNLogManager.log("SIMALogger init:");
    }

    @Override
    public void send(SNBaseEvent event, SIMAUploadTask.OnSIMAUploadListener listener) {
        processEvent(event, listener);
    }

    @Override
    public void send(List<SNBaseEvent> events) {
        processEvents(events);
    }

    private boolean processEvents(List<SNBaseEvent> events) {
        return processEvents(events, null);
    }

    @Override
    public void send(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener) {
        try {
            processEvents(events, listener);
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "send :");
            e.printStackTrace();
            if (listener != null) {
                listener.onSIMAUpload(false, SIMAUploadTask.getCurrentResultModel(), -1001);
            }
        }
    }

    private boolean processEvents(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener) {
        if (events == null || events.isEmpty()) {
            return false;
        }
        // Becomes true if any SIMA event has an ext that is neither empty nor "0". For example,
        // ext values "0", null and "a" give true.
        boolean hasExt = false;
        String appVer = SNLogGlobalPrams.getInstance().appver;
        SNBaseEvent event;
        SIMABaseEvent simaEvent;
        List<SIMABaseEvent> logs = new ArrayList<>();
        int i = 0;
        for (int size = events.size(); i < size; i++) {
            event = events.get(i);
            // Events that are not SIMA events are dropped without notice.
            if (event instanceof SIMABaseEvent) {
                simaEvent = (SIMABaseEvent) event;
                if (!hasExt && !TextUtils.isEmpty(simaEvent.getExt()) && !"0".equals(simaEvent.getExt())) {
                    hasExt = true;
                }
                // The app version comes from element 0 only when it is a SIMA event, even if that
                // event's value is null. Otherwise the global appver stays. For example,
                // [non-SIMA, SIMA with appVer "x"] keeps the global value.
                if (i == 0) {
                    appVer = simaEvent.getAppVer();
                }
                logs.add(simaEvent);
            }
        }

        String jsonLog = EventRecorder.addEvents(logs);
        if (jsonLog != null) { //json 生成成功
            SIMAUploadTask task = new SIMAUploadTask();
            if (listener != null) {
                task.setOnSIMAUploadListener(listener);
            }
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(getExecutor(), "", jsonLog, String.valueOf(hasExt), appVer);
                } else {
                    // This older path passes no app version.
                    task.execute("", jsonLog, String.valueOf(hasExt));
                }
            }
            catch (Exception e){
                SinaLog.e("SIMA_SDK_LOG", e, "processEvents List");

                SIMAUploadTask  task2 = new SIMAUploadTask(); //新建个task 执行
                if (listener != null) {
                    task2.setOnSIMAUploadListener(listener);
                }
                try {
                    // The retry passes the same four arguments as the executor path.
                    task2.execute("", jsonLog, String.valueOf(hasExt), appVer);
                }catch (Exception e2){
                    if (listener != null) {
                        listener.onSIMAUpload(false, SIMAUploadTask.getCurrentResultModel(), -1001);
                    }
                    e2.printStackTrace();
                    SinaLog.e("SIMA_SDK_LOG", e2, "processEvents2");
                }

            }

        } else {
            if (listener != null) { //处理监听
                listener.onSIMAUpload(false, SIMAUploadTask.getCurrentResultModel(), -1001);
            }
        }
        return true;
    }

    //根据会话状态更新会话结束标记
    @Override
    public void onSessionChange(boolean isActive) {
        // Overall this sets mIsSessionEnd to the opposite of isActive. Nothing else changes here.
        try {
            if (isActive) {
                if (mIsSessionEnd) {
                    mIsSessionEnd = false;
                }
            } else if (!mIsSessionEnd) {
                mIsSessionEnd = true;
            }
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "onSessionChange");
            e.printStackTrace();
        }
    }


    @Override
    public String getName() {
        return "SIMALogger";
    }


    /**
     * Only tasks started after this call use the new choice.
     */
    public static void setIsUseNewThreadPool(boolean useNewThreadPool) {
        SNLogManager.log("isUseNewThreadPool:" + useNewThreadPool);
        isUseNewThreadPool = useNewThreadPool;
    }


    private Executor getExecutor() {
        // Chooses between SIMAUploadTask's own pool and the shared AsyncTask pool.
        return isUseNewThreadPool ? SIMAUploadTask.UPLOAD_THREAD_POOL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR;
    }


}
