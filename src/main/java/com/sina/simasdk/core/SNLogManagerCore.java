/*
 * Singleton core of the logging SDK that routes each event either straight to a logger or into
 * database tables that cache managers send on timers. init runs once: it stores the app context,
 * fills the config through the setup listener, opens the database, loads the table config, then
 * starts the managers and the session monitor and writes to the database any events whose direct
 * send failed before init. sendtoAll and sendtoAllNonInstant send directly while the database is
 * not open; otherwise they save on a single-thread executor and trigger a send. Session callbacks
 * update the shared global params and emit sys events.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.SNLogManager;
import com.sina.simasdk.bean.SIMAConfig;
import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.cache.db.table.InstantErrorTable;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantErrorTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.InstantErrorManager;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.cache.manager.NonInstantErrorManager;
import com.sina.simasdk.cache.priority.PriorityLogMemory;
import com.sina.simasdk.core.handler.HandlerRunnable;
import com.sina.simasdk.core.handler.SNLogHandlerHelper;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNAppListEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMALogger;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.DeviceInfoUtils;
import com.sina.simasdk.utils.SNPackageUtils;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snlogman.slog.SlogThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SNLogManagerCore implements SNSessionMonitor.SNSessionListener {

    /**
     * Created eagerly when the class loads, so the executor exists before any caller reaches
     * getInstance.
     */
    private static SNLogManagerCore logInstance = new SNLogManagerCore();

    /**
     * Used by direct sends and list sends. initParams sets it through setLogger and stop() clears
     * it; while it is null, those sends are dropped.
     */
    private ISNLogger mSNLogger;
    /**
     * Set true only after every init step succeeds, and read from executor tasks and callbacks on
     * other threads, hence volatile.
     */
    private volatile boolean isInitialized;//是否初始化sessionmoinitor
    /**
     * Becomes true once the setup listener has filled simaConfig and the global params and logger
     * are set up. It guards initParams with double-checked locking and chooses how sendDirect
     * dispatches.
     */
    private volatile boolean isGetParams;//是否获取init参数
    private static final String HANDLER_THREAD_NAME = "simaErrorDelayInit";

    /**
     * Filled in place by the setup listener in initParams; start() then reads its session id and
     * error-table delay.
     */
    private SIMAConfig simaConfig = new SIMAConfig();

    /**
     * If this is unset when initParams runs, nothing is configured, no logger is set and
     * isGetParams stays false, yet init still goes on.
     */
    private SimaConfigSetupListener mSimaConfigSetupListener;

    /**
     * 单线程的线程池，任务执行的顺序是按加入的顺序依次执行。
     */
    private ExecutorService mExecutor;

    /**
     * 离线错误缓存
     */
    private List<SNBaseEvent> cacheFailedEvents = new ArrayList<>();
    /**
     * 离线错误缓存锁
     */
    private Object lock = new Object();

    private SNLogManagerCore() {
        SNLogManager.log("construct");
        // One worker thread runs table saves, sends and lazy initParams calls strictly in the
        // order they are submitted.
        mExecutor = Executors.newSingleThreadExecutor(new SlogThreadFactory("simaSendAsync"));
    }

    public static SNLogManagerCore getInstance() {
        return logInstance;
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public boolean init(Context context) {
        SNLogManager.log("init");
        // A null context throws before the initialized check, outside the try block, so the caller
        // gets the exception instead of false.
        Objects.requireNonNull(context, "init sima params context can not be null!!!");
        // After a successful init, later calls return true at once. A failed init leaves the flag
        // false, so the next call repeats every step.
        if (isInitialized) {
            return true;
        }
        try {
            // Only the application context is stored, so the singleton never holds an Activity.
            SNPackageUtils.setContext(context.getApplicationContext());
            // Params and the logger come first, then the database, then the table config, which
            // runs after the tables' database is set up.
            initParams();
            initDb();
            initTableConfig();

            // The flag is set before start(), so the flush at the end of start() sees it already
            // true and any direct send that fails later is saved straight to the database.
            isInitialized = true;
            start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogManagerCore::initWithParams");
            // An exception from any step is logged and reported as false, with isInitialized still
            // false.
            return false;
        }
    }

    /**
     * 初始化定时检测
     */
    private void start() {
        // Only the two cache managers start at once; the error managers start after a delay.
        InstantCacheManager.getInstance().start();
        NonInstantCacheManager.getInstance().start();

        delayInitErrorManager();

        // The monitor calls back onSessionStart and onSessionEnd on this object, using the
        // configured session id.
        SNSessionMonitor.getInstance().start(this, simaConfig.getSeId());
        registerNetWorkReceiver(SNPackageUtils.getContext());
        // Runs last so events that failed a direct send before init finished are written to the
        // instant table.
        flushCacheEvents2DB();
    }

    private void initDb() {
        SNLogManager.log("initDb");
        // A failure here is only logged, so init still succeeds. Later sends then see
        // isDBInitComplete false and take the direct path.
        try {
            // 可以开始读写数据库了
            DBHelper.getInstance(SNPackageUtils.getContext()).init();

        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogManagerCore::initDbAndEventParams");
            e.printStackTrace();
        }
    }

    private void initTableConfig() {
        // Each of the four tables loads its log config item.
        InstantTable.getInstance().initLogConfigItem();
        InstantErrorTable.getInstance().initLogConfigItem();
        NonInstantTable.getInstance().initLogConfigItem();
        NonInstantErrorTable.getInstance().initLogConfigItem();
    }

    /**
     * 延迟初始化errorManager
     */
    private void delayInitErrorManager() {
        // The delay comes from the config's error-table delay; the error managers do not start
        // until the handler runs this task.
        long delay = simaConfig == null ? SIMAConfig.ERROR_TABLE_DELAY_TIME : simaConfig.getErrorTableDelayTime();

        SNLogHandlerHelper.getInstance().delayExecute(delay, new HandlerRunnable("delayInitError") {
            @Override
            public void run() {
                InstantErrorManager.getInstance().start();
                NonInstantErrorManager.getInstance().start();
            }
        });
    }

    /************************************************ Update and Set Data Method Start ********************************************/

    /**
     * 更新配置
     *
     * @param config
     */
    public void updateConfig(SIMAConfig config) {
        // This method and the update methods below forward to SNLogGlobalPrams and do not check
        // isInitialized, so they can be called before init.
        SNLogGlobalPrams.getInstance().updateConfig(config);
    }

    public void updateUserIP(String ip) {
        SNLogGlobalPrams.getInstance().updateUserIP(ip);
    }

    /**
     * 更新 oaid
     *
     * @param oaid
     */
    public void updateOaid(String oaid) {
        SNLogGlobalPrams.getInstance().updateOaid(oaid);
    }

    /**
     * 更新服务器时间
     *
     * @param serverTime
     */
    public void updateServerTime(long serverTime) {
        SNLogGlobalPrams.getInstance().updateServerTime(serverTime);
    }

    /**
     * 更新配置项realtimeevent
     */
    public void updateRealtimeevent(boolean value) {
        SNLogGlobalPrams.getInstance().updateRealtimeevent(value);
    }

    /**
     * 更新配置项maxdata
     */
    public void updateMaxdata(String value) {
        SNLogGlobalPrams.getInstance().updateMaxdata(value);
    }

    /**
     * @param isHttps 是否是https
     */
    public static void updateLogServerIsHttps(boolean isHttps) {
        SNLogGlobalPrams.getInstance().updateLogServerIsHttps(isHttps);
    }

    /**
     * 设置开发服务器地址
     *
     * @param host 服务器host
     * @param port 服务器port
     */
    public static void updateDevLogServer(String host, int port) {
        SNLogGlobalPrams.getInstance().updateDevLogServer(host, port);
    }

    /**
     * 直接设置上传完整地址
     *
     * @param url 完整链接
     */
    public static void updateFullURL(String url) {
        SNLogGlobalPrams.getInstance().setFullURL(url);
    }

    /**
     * 设置发送管理类一次发送的最多数量
     *
     * @param number
     */
    public static void updateStepNum(int number) {
        // The same batch size goes to all four managers. If one throws, the managers after it are
        // not updated and the error is only logged.
        try {
            InstantCacheManager.getInstance().setCount(number);
            InstantErrorManager.getInstance().setCount(number);
            NonInstantCacheManager.getInstance().setCount(number);
            NonInstantErrorManager.getInstance().setCount(number);
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogManagerCore::updateStepNum");
            e.printStackTrace();
        }
    }

    /**
     * 设置时间间隔
     */
    public static void updateStepTimeLong(int period) {
        // The period is applied to all four managers in turn. An exception stops the rest and is
        // only logged.
        try {
            InstantCacheManager.getInstance().setPeriod(period);
            NonInstantCacheManager.getInstance().setPeriod(period);
            InstantErrorManager.getInstance().setPeriod(period);
            NonInstantErrorManager.getInstance().setPeriod(period);
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogManagerCore::updateStepTimeLong");
            e.printStackTrace();
        }
    }

    /**
     * 外部更新公共参数便利方法
     *
     * @param key   key
     * @param value value
     */
    public void updateCommonParam(String key, Object value) {
        SNLogGlobalPrams.getInstance().updateCommonParam(key, value);
    }

    /**
     * 更新是否异步发送
     */
    public void updateAsync(boolean value) {
        SNLogGlobalPrams.getInstance().updateAsync(value);
    }

    public void updateUserAgreeProtocol(boolean agree) {
        SNLogGlobalPrams.getInstance().updateUserAgreeProtocol(agree);
    }

    /**
     * 动态初始化 did
     * @param context
     */
    public void generateDid(Context context) {
        SNLogGlobalPrams.getInstance().generateDid(context);
    }

    /**
     * 是否禁止定时器发送
     *
     * @param value
     */
    public void disallowSend(boolean value) {
        // The flag goes to all four managers. An exception stops the rest and is only logged.
        try {
            InstantCacheManager.getInstance().disallowSend(value);
            NonInstantCacheManager.getInstance().disallowSend(value);
            InstantErrorManager.getInstance().disallowSend(value);
            NonInstantErrorManager.getInstance().disallowSend(value);
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e("SIMA_SDK_LOG", e, "SNLogManagerCore::disallowSend");
        }
    }

    /************************************************ Update and Set Data Method End ********************************************/

    /**************************************************App List Event Method Start **************************************************/

    public void sendAppListEvent() {
        // An app-list event takes the same instant path as any other event.
        SNAppListEvent snAppListEvent = new SNAppListEvent();
        sendtoAll(snAppListEvent);
    }

    /**************************************************App List Event Method End **************************************************/

    public void stop() {
        try {
            // From here on, direct and list sends are dropped. isInitialized stays true, so
            // sendtoAll still saves events to the tables.
            mSNLogger = null;
            SNSessionMonitor.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************Normal Send Event Method Start **************************************************/

    /**
     * 更新UID
     *
     * @param uid 用户UID
     */
    public void setUid(String uid) {
        // Written straight into the shared field without synchronization.
        SNLogGlobalPrams.getInstance().uid = uid;
    }

    /**
     * 设置发送数据所需的工具
     *
     * @param logger ISNLogger
     */
    public void setLogger(ISNLogger logger) {
        // The logger is initialized before it is stored; passing null just clears the current
        // logger.
        if (logger != null) {
            logger.init();
        }
        mSNLogger = logger;
    }

    /**
     * 发送即时事件
     *
     * @param event
     */
    public void sendtoAll(final SNBaseEvent event) {
        if (event == null) {
            return;
        }
        // Unless all three database handles exist, the event skips the tables and goes out through
        // sendDirect.
        if (!isDBInitComplete()) {
            sendDirect(event);
            return;
        }
        // Before init completes, the task saves without the table's count check. It triggers a
        // send only if isInitialized has turned true by the time the task runs, since the flag is
        // read again inside.
        if (!isInitialized) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    InstantTable.getInstance().saveWithoutCheckCount(event);
                    PriorityLogMemory.get().saveEvent(event);
                    if (isInitialized) {
                        InstantCacheManager.getInstance().send();
                    }
                }
            });
        } else {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // After init, save applies the count check, and the event is also kept in
                    // PriorityLogMemory for priority sending.
                    InstantTable.getInstance().save(event);
                    PriorityLogMemory.get().saveEvent(event);
                    InstantCacheManager.getInstance().send();
                }
            });
        }
    }

    /**
     * 发送非即时事件
     *
     * @param event
     */
    public void sendtoAllNonInstant(final SNBaseEvent event) {
        // Same routing as the single-event sendtoAll, but to the non-instant table and manager,
        // with no PriorityLogMemory copy.
        if (event == null) {
            return;
        }
        if (!isDBInitComplete()) {
            sendDirect(event);
            return;
        }
        if (!isInitialized) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NonInstantTable.getInstance().saveWithoutCheckCount(event);
                    if (isInitialized) {
                        NonInstantCacheManager.getInstance().send();
                    }
                }
            });
        } else {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NonInstantTable.getInstance().save(event);
                    NonInstantCacheManager.getInstance().send();
                }
            });
        }
    }

    /**
     * 数据库是否初始化完毕
     */
    private boolean isDBInitComplete() {
        // True only when the helper and both its read and write handles are non-null.
        return DBHelper.getInstance() != null && DBHelper.getInstance().getRDB() != null && DBHelper.getInstance().getWDB() != null;
    }

    /**
     * Lists bypass the tables entirely and are dropped silently when no logger is set.
     */
    public void sendtoAll(List<SNBaseEvent> events) {
        if (mSNLogger != null) {
            mSNLogger.send(events);
        }
    }

    public void sendtoAll(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener) {
        if (mSNLogger != null) {
            mSNLogger.send(events, listener);
        } else if (listener != null) {
            // Without a logger nothing is sent; the caller still hears of the failure.
            listener.onSIMAUpload(false, SIMAUploadTask.getCurrentResultModel(), -1001);
        }
    }

    /************************************************ Normal Send Event Method End ********************************************/


    /**
     * session 开始，更新 session 相关参数并发送 sys 事件
     */
    @Override
    public void onSessionStart(String seId, boolean needDeviceInfo) {
        // The logger hears of the new session before the global params change.
        if (mSNLogger != null) {
            mSNLogger.onSessionChange(true);
        }

        // A non-empty seId becomes both seId and sessionId. Otherwise sessionId is taken from the
        // monitor and seId is left unchanged.
        if (!TextUtils.isEmpty(seId)) {
            SNLogGlobalPrams.getInstance().seId = seId;
            SNLogGlobalPrams.getInstance().sessionId = seId;
        } else {
            SNLogGlobalPrams.getInstance().sessionId = SNSessionMonitor.getInstance().getSessionId();
        }
        // Wall time and elapsed time are captured together as the session base, and the sequence
        // counter is reset for the new session.
        SNLogGlobalPrams.getInstance().baseTimestamp = System.currentTimeMillis();
        SNLogGlobalPrams.getInstance().baseElapsedRealtime = SystemClock.elapsedRealtime();
        SNLogGlobalPrams.getInstance().resetSeq();

        // The start event is queued before the device-info task is posted, and both events reach
        // the tables through sendtoAll.
        sendSessionEvent(true);
        sendDeviceInfoEventAsync(needDeviceInfo);
    }

    @Override
    public void onSessionEnd() {
        // The end event is queued before the logger is told the session has ended.
        sendSessionEvent(false);
        // session 结束 重置优先级发送日志的已发送条数
        PriorityLogMemory.get().resetSendPriorityLogCount();
        if (mSNLogger != null) {
            mSNLogger.onSessionChange(false);
        }
    }

    /**
     * 发送 sys 的 _SessionStart / _SessionEnd 事件
     *
     * @param sessionStart
     */
    private void sendSessionEvent(boolean sessionStart) {
        // Both names are sent as SIMACommonEvent with "sys" as the second argument and as the
        // event method.
        String eventName = sessionStart ? "_SessionStart" : "_SessionEnd";
        SIMACommonEvent event = new SIMACommonEvent(eventName, "sys");
        event.setEventMethod("sys");
        sendtoAll(event);
    }

    /**
     * 异步发送 sys 的 _DeviceInfo 事件
     */
    private void sendDeviceInfoEventAsync(boolean needDeviceInfo) {
        // Even with zero delay, the device info is gathered on the handler's thread rather than
        // the caller's thread.
        SNLogHandlerHelper.getInstance().delayExecute(0, new HandlerRunnable() {
            @Override
            public void run() {
                SIMACommonEvent event = new SIMACommonEvent("_DeviceInfo", "sys");
                event.setEventMethod("sys");
                event.setCustomAttributes(DeviceInfoUtils.getAllDeviceInfo(needDeviceInfo));
                sendtoAll(event);
            }
        });
    }

    /************************************************* Send Direct Event Method Start ***************************************/

    private void initParams() {
        SNLogManager.log("initParams");
        // The first check skips the lock once params are loaded; the second check inside the lock
        // stops two threads from both running the listener.
        if (isGetParams) {
            SNLogManager.log("initParams:true");
            return;
        }
        synchronized (SNLogManagerCore.class) {
            if (isGetParams) {
                return;
            }
            // Without a listener nothing happens and isGetParams stays false, so the next call
            // tries again.
            if (mSimaConfigSetupListener != null) {
                SNLogManager.log("initParams:onConfigSetup");
                // The listener fills the shared simaConfig in place, global params are set up from
                // it, and only then is the logger installed.
                mSimaConfigSetupListener.onConfigSetup(simaConfig);
                // 初始化参数
                SNLogGlobalPrams.getInstance().setup(simaConfig);
                setLogger(SIMALogger.getInstance());
                isGetParams = true;
            }
        }
    }

    private void sendDirect(final SNBaseEvent event) {
        if (event == null) {
            return;
        }
        // Once params are loaded, the send runs on the caller's thread. Otherwise initParams and
        // the send run together on the executor, in order with other queued work.
        if (isGetParams) {
            SNLogManager.log("sendDirect:isGetParams:true:" + event);
            doSendDirect(event);
        } else {
            if (mExecutor == null) {
                return;
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SNLogManager.log("sendDirect:isGetParams:false:" + event);
                    initParams();
                    doSendDirect(event);
                }
            });
        }
    }

    private void doSendDirect(final SNBaseEvent event) {
        // Events are dropped here while no logger is set, for example before initParams succeeds
        // or after stop(). The logger is read once, so a stop() on another thread can't clear it
        // between the check and the send.
        final ISNLogger logger = mSNLogger;
        if (event == null || logger == null) {
            return;
        }
        // Events of this type are stamped with the current global params just before they go out.
        if (event instanceof SIMABaseEvent) {
            ((SIMABaseEvent) event).setGlobalParams();
        }
        logger.send(event, new SIMAUploadTask.OnSIMAUploadListener() {
            @Override
            public void onSIMAUpload(boolean success, int code, int errorCode) {
                // A successful upload ends here; any failure goes to onEventDirectFail for
                // storage.
                if (success) {
                    return;
                }
                onEventDirectFail(event);
            }
        });
    }

    public SIMAConfig getSimaConfig() {
        return simaConfig;
    }

    /**
     * Must be set before init, or before the first direct send, for initParams to configure
     * anything.
     */
    public void setSimaConfigCollector(SimaConfigSetupListener listener) {
        mSimaConfigSetupListener = listener;
    }

    /**
     * 直接发送事件失败
     *
     * @param event 事件
     */
    private void onEventDirectFail(SNBaseEvent event) {
        // This fast path takes no lock once init has finished.
        if (isInitialized) {
            // 已初始化，存到数据库
            saveEvent2DB(event);
            return;
        }

        // 加锁，防止和 flushCacheEvents2DB 发生冲突
        synchronized (lock) {
            // Checked again under the lock. Since init sets the flag before flushCacheEvents2DB
            // takes this lock, each failed event either joins the list before the flush reads it
            // or is saved directly.
            if (!isInitialized) {
                // 尚未初始化完毕，缓存数据等待存入数据库
                SNLogManager.log("doSendDirect:add:event:");
                cacheFailedEvents.add(event);
            } else {
                //已经初始化完毕，存到数据库
                saveEvent2DB(event);
            }
        }
    }

    /**
     * 存入数据库逻辑
     *
     * @param event 事件类型
     */
    private void saveEvent2DB(final SNBaseEvent event) {
        if (mExecutor == null) {
            return;
        }
        // The save runs on the executor so it keeps its order with other table writes, and it uses
        // the count-checked save.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SNLogManager.log("doSendDirect:save:db:");
                InstantTable.getInstance().save(event);
            }
        });
    }

    /**
     * 刷新所有的错误数据到数据库，等待发送
     */
    private void flushCacheEvents2DB() {
        synchronized (lock) {
            SNLogManager.log("flushSendFailEvents:" + cacheFailedEvents);
            // With nothing cached, init skips the database write.
            if (cacheFailedEvents == null || cacheFailedEvents.isEmpty()) {
                return;
            }
            // A copy of the list is saved on init's thread while the lock is held, so no failure
            // handler can add to it during the save.
            InstantTable.getInstance().save(new ArrayList<>(cacheFailedEvents));
        }
    }

    /**
     * 空实现
     *
     * @param context
     */
    private void registerNetWorkReceiver(Context context) {
    }
    /************************************************* Send Direct Event Method End ***************************************/

    /**
     * 配置初始化回调
     */
    public interface SimaConfigSetupListener {
        /**
         * Called once inside initParams with the shared config object, which the implementation
         * fills in.
         */
        void onConfigSetup(SIMAConfig config);
    }
}
