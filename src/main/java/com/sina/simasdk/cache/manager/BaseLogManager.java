/*
 * Shared base for log managers that keep events in a store and upload them in batches on a fixed
 * schedule. The constructor reads the subclass config, builds a single-thread scheduled executor
 * and a task that calls send; start schedules that task when the subclass allows polling and stop
 * cancels it. Each send asks the subclass whether to proceed, gathers a batch (priority events
 * first, then retry rows, then normal rows), marks expiry state and hands the batch to the core
 * uploader. The upload callback deletes the batch on success or deletes or updates it on failure.
 * mStatus stays RUNNING from gathering until the matching callback, so checkInstantSendCondition
 * refuses overlapping sends.
 */
package com.sina.simasdk.cache.manager;

import android.os.AsyncTask.Status;
import android.util.Pair;

import com.sina.simasdk.ISimaUploader;
import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.cache.priority.PriorityLogMemory;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.core.logverify.SimaBigLogStrategy;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SimaErrorLogUtil;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snlogman.slog.SlogThreadFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 日志存储、发送 公共逻辑
 */
public abstract class BaseLogManager {

    /**
     * Used as a three-state flag: PENDING before any send, RUNNING while a batch is gathered and
     * uploading, FINISHED after the matching upload callback or when nothing was found to send.
     */
    protected volatile Status mStatus = Status.PENDING;

    /**
     * 定时发送任务
     */
    protected ScheduledExecutorService mSendExecutor;
    protected Runnable mSendTask;
    /**
     * Set through disallowSend; while true checkInstantSendCondition returns false whatever the
     * network state.
     */
    protected volatile boolean disallowSend;
    /**
     * Handle of the scheduled polling task; null or cancelled means polling is off, which is what
     * start and setPeriod test.
     */
    protected volatile Future mSendFuture;

    /**
     * 一次日志上传条数
     */
    protected int mPerUploadNum;

    /**
     * 轮询发送时间间隔
     */
    protected long mSendInterval;

    /**
     * 个性化配置
     */
    protected LogConfigItem mLogConfigItem;

    /**
     * App在后台时的轮询发送
     */
    private AppBackgroundSendStrategy mBackSendStrategy;


    /**
     * getSimaLogConfigItem and getSimpleTag run inside the base constructor, before subclass field
     * initializers, so their implementations cannot rely on subclass instance fields.
     */
    public BaseLogManager() {
        mLogConfigItem = getSimaLogConfigItem();
        mBackSendStrategy = new AppBackgroundSendStrategy(this, mLogConfigItem.getSendIntervalTimeLong());
        mPerUploadNum = mLogConfigItem.getUploadStepNum();
        // The config value is in seconds; for example 30 becomes 30000 ms for scheduleAtFixedRate.
        mSendInterval = mLogConfigItem.getUploadStepTimeLong() * 1000L;
        // One thread means scheduled send runs on this executor never overlap each other.
        mSendExecutor = Executors.newSingleThreadScheduledExecutor(new SlogThreadFactory(getSimpleTag()));
        mSendTask = new Runnable() {
            @Override
            public void run() {
                send();
            }
        };
    }

    protected abstract String getSimpleTag();

    protected abstract LogConfigItem getSimaLogConfigItem();

    /**
     * 外部启动定时发送，总开关，控制是否开启定时发送
     */
    protected abstract boolean isCanStartPolling();


    public void start() {
        if (isCanStartPolling()) {
            // Only schedules when no live future exists, so repeated start calls do not stack
            // tasks; the zero initial delay makes the first send run at once.
            if (isSendFutureCancelled()) {
                mSendFuture = mSendExecutor.scheduleAtFixedRate(mSendTask, 0, mSendInterval, TimeUnit.MILLISECONDS);
            }
        }
    }

    public void stop() {
        if (isSendFutureCancelled()) {
            return;
        }
        try {
            // cancel(true) may interrupt a send that is currently running on the executor thread.
            mSendFuture.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the handle makes isSendFutureCancelled true, so a later start schedules again.
        mSendFuture = null;
    }

    public boolean isSendFutureCancelled() {
        return mSendFuture == null || mSendFuture.isCancelled();
    }


    /**
     * Non-positive counts are ignored; the new count is used by the next getNormalData call.
     */
    public void setCount(int count) {
        if (count > 0) {
            mPerUploadNum = count;
        }
    }

    /**
     * Period is in seconds and non-positive values are ignored. For example 60 gives 60000 ms; the
     * task is restarted only when the value changes and a future is held, otherwise the interval
     * waits for the next start.
     */
    public void setPeriod(int period) {
        if (period > 0) {
            if (mSendInterval != period * 1000) {
                mSendInterval = period * 1000;
                if (mSendFuture != null) {
                    stop();
                    start();
                }
            }
        }
    }

    /**
     * 用户不允许发送*
     */
    public void disallowSend(boolean disallowSend) {
        this.disallowSend = disallowSend;
    }


    /**
     * 发送条件*
     */
    protected boolean checkInstantSendCondition() {

        if (disallowSend) {
            return false;
        }
        boolean isAllow = false;
        ISimaUploader simaUploader = SNLogGlobalPrams.getInstance().getSimaUploader();
        // With no uploader registered the mode is treated as 0, so only the system network check
        // applies.
        int uploadMode = simaUploader == null ? 0
                : simaUploader.getUploadMode();

        if (uploadMode == 0) {//默认使用系统的检测网络接口
            isAllow = SNLogUtils.isNetworkAvailable();
        } else if (uploadMode == 1) {//业务方检测
            isAllow = simaUploader.uploadIsEnable();
        } else {//默认模式 && 业务方检测
            isAllow = SNLogUtils.isNetworkAvailable() && simaUploader.uploadIsEnable();
        }


        // Even with network available, a batch already in flight blocks a new one until its
        // callback sets FINISHED.
        boolean isNotRunning = mStatus != Status.RUNNING;
        if (isAllow && isNotRunning) {
            return true;
        }
        return false;
    }

    /**
     * 外部传入调用根据网络场景，发送日志，不进行延时轮询
     * wifi 直接发送
     * 移动网络 等待日志条数超过 最大条数*比例
     */
    protected boolean checkNonInstantSendCondition() {
        // Wifi sends whenever the instant condition holds; on mobile the stored count must exceed
        // max times rate, for example more than 500 when max is 1000 and rate is 0.5. Any other
        // network type never passes.
        String netWorkType = SNLogUtils.getNetType();
        return checkInstantSendCondition() && ("wifi".equals(netWorkType)
                || "mobile".equals(netWorkType) && getDataCount() > mLogConfigItem.getMaxNum()
                * mLogConfigItem.getRate());
    }


    /**
     * 满足一定的条件，可以发送，做的操作*
     */
    protected abstract boolean isMeetSendCondition();


    /**
     * Description 发送日志
     */
    public void send() {
        // The subclass decides, typically by calling one of the two check methods above.
        if (isMeetSendCondition()) {
            sendLog();
        }
    }

    /**
     * 发送完成, 有可能是成功也有可能是失败
     */
    private void sendLog() {
        // Set before gathering so that a concurrent condition check already sees RUNNING.
        mStatus = Status.RUNNING;
        final List<SNBaseEvent> events = getSendEvents();
        if (null != events && events.size() > 0) {
            SNLogManagerCore.getInstance().sendtoAll(events, new SIMAUploadTask.OnSIMAUploadListener() {
                @Override
                public void onSIMAUpload(boolean success, int resultModel, int resultCode) {
                    SinaLog.i("SIMA_SDK_LOG", "sendLog-end::success:" + success + " resultModel:" + resultModel + " resultCode:" + resultCode);
                    // Callbacks whose result model does not match are ignored and leave mStatus
                    // unchanged.
                    if (SIMAUploadTask.isCurrentResultModel(resultModel)) {
                        //上传后续处理逻辑
                        if (success) {//发送成功
                            deleteData(events);
                        } else {//发送失败, 日志更新，还未发送
                            handleUploadErrorResult(resultCode, events);
                        }
                        // FINISHED lets the next checkInstantSendCondition pass again.
                        mStatus = Status.FINISHED;
                        if (mBackSendStrategy != null) {
                            // The background strategy is told the outcome after the store has been
                            // updated.
                            mBackSendStrategy.sendOnAppBackground(success);
                        }
                    }
                }
            });
        } else {
            // 没有可发送的日志
            handleNoLogToSend();
            // The empty path resets the status at once, since no callback will arrive.
            mStatus = Status.FINISHED;
        }
    }

    /**
     * 处理日志发送失败的统一逻辑
     */
    private void handleUploadErrorResult(int code, List<SNBaseEvent> events) {
        // With the big-log strategy off every failure keeps the events through updateData; with it
        // on, codes listed in the filter list drop the batch instead.
        if (SimaBigLogStrategy.isOpenStrategy()) {
            if (SNLogGlobalPrams.getInstance().getFilterCodeList().contains(String.valueOf(code))) {
                deleteData(events);
            } else {
                updateData(events);
            }

            //若是大包错误(413)则上报该错误
            if (413 == code) {
                // The 413 report runs after the batch has already been deleted or updated.
                SimaErrorLogUtil.uploadBigErrorEvent(events);
            }
        } else {
            updateData(events);
        }
    }


    /**
     * 没有日志可发送时的处理逻辑
     */
    protected void handleNoLogToSend() {
    }


    /**
     * 获取发送的日志，可能从多个地方获取
     * <p>
     * 优先级日志获取条件
     * 1.优先级日志为空时，从数据库获取
     * 2.优先级日志少于最小发送阈值时，将数据库中的日志与其合并一起发送
     * 3.大于等于最小发送阈值时，不与数据库中日志合并
     */
    private List<SNBaseEvent> getSendEvents() {
        // Example: upload min 10, step 50 and 4 priority events, so DB events not already in the
        // priority map are appended until the list reaches 50; with 12 priority events they are
        // sent alone. events aliases priorityEvents, so appended DB events are part of the
        // returned list.
        Pair<Map<String, Boolean>, List<SNBaseEvent>> priorityPair = getPriorityData();
        List<SNBaseEvent> priorityEvents = null == priorityPair ? null : priorityPair.second;
        List<SNBaseEvent> events;
        if (null == priorityEvents || priorityEvents.isEmpty()) {
            events = getDataFromDB();
        } else {
            events = priorityEvents;
            int priorityEventSize = priorityEvents.size();
            if (priorityEventSize < PriorityLogMemory.get().getUploadMinCount()) {
                SinaLog.d("priority data ");
                try {
                    List<SNBaseEvent> eventsFromDB = getDataFromDB();
                    if (eventsFromDB != null && !eventsFromDB.isEmpty()) {
                        int size = eventsFromDB.size();
                        Map<String, Boolean> priorityMap = priorityPair.first;
                        for (int i = 0; i < size; i++) {
                            SNBaseEvent event = eventsFromDB.get(i);
                            if (null == event) {
                                continue;
                            }
                            // DB rows whose eventId is in the priority batch are skipped so one
                            // event is not sent twice in a batch.
                            if (priorityMap.get(event.eventId()) == null || !priorityMap.get(event.eventId())) {
                                priorityEvents.add(event);
                            }
                            //发送的数据达到单次上传日志配置上限，跳出循环
                            if (priorityEvents.size() == PriorityLogMemory.get().getUploadStepCount()) {
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A failure while merging keeps whatever was collected so far and still sends
                    // it.
                    SinaLog.e("getDataFromDB priority error " + e.getMessage());
                }
            }
        }

        if (events != null && events.size() > 0) {
            //每次log发送的时候，去更新数据库
            updateLogExpireState(events);
        }
        return events;
    }

    /**
     * 根据优先级获取日志，默认没有优先级日志
     */
    protected Pair<Map<String, Boolean>, List<SNBaseEvent>> getPriorityData() {
        // Returning null makes getSendEvents read only from the database.
        return null;
    }


    private List<SNBaseEvent> getDataFromDB() {
        // Retry rows take precedence; normal rows are read only when no retry rows exist.
        List<SNBaseEvent> events = getRetryData();
        if (events == null || events.isEmpty()) {
            events = getNormalData();
        }
        return events;
    }

    /**
     * 查询可重试的的数据
     */
    protected abstract List<SNBaseEvent> getRetryData();

    /**
     * 查询普通的数据
     */
    private List<SNBaseEvent> getNormalData() {
        return getData(mPerUploadNum);
    }

    /**
     * 数据上传后，更新数据库*
     * 删除成功上传的
     */
    protected abstract void deleteData(List<SNBaseEvent> events);

    /**
     * 上传失败，更新数据库
     */
    protected abstract void updateData(List<SNBaseEvent> events);


    /**
     * 根据发送的日志更新过期标识
     */
    protected abstract void updateLogExpireState(List<SNBaseEvent> events);

    /**
     * 获取指定数量日志
     */
    protected abstract List<SNBaseEvent> getData(int logNum);


    /**
     * 日志个数
     */
    protected abstract int getDataCount();


}
