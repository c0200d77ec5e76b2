/*
 * Mutable settings holder. The host fills it through public fields and fluent setters, each of
 * which returns this for chaining. Getters expose the callbacks, the full URL, the filter codes
 * and the LogConfig. Unset ints are 0 and unset booleans false, except priorityLogCount, which is
 * 20, and errorTableDelayTime, which is 10000 ms. update() passes this same object to
 * SNLogManagerCore.updateConfig.
 */
package com.sina.simasdk.bean;

import com.sina.simasdk.IErrorLogCallback;
import com.sina.simasdk.IRequestParams;
import com.sina.simasdk.ISimaUploader;
import com.sina.simasdk.IUploadCallback;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.utils.ISessionIdProvider;

import java.util.List;

/**
 * SIMA 配置：SNLogGlobalPrams.setup 读取公开字段和 getter
 */
public class SIMAConfig {
    /** 错误日志管理器延迟启动的时间（毫秒） */
    public static final long ERROR_TABLE_DELAY_TIME = 10 * 1000L;

    public String uid;
    public String lbs;
    public String chwm;
    public String pk;
    public String uk;
    public String from;
    public String oaid;
    public String appKey;
    public String unid;
    public String ext;
    public String deviceid;
    public String maxdata;
    public String zipRate;

    public boolean isDebug;
    public boolean realtimeevent;
    public boolean isHttps;
    public boolean isHttpsSetting;
    public boolean isAsync;
    public boolean useBigLogConfig;
    public boolean usePriorityConfig;
    public boolean isUseSingleSqlDelete;
    public boolean isUserAgreeProtocol;

    public int connectTimeout;
    public int readTimeout;
    /** 优先发送最新的日志数量，默认20条 */
    public int priorityLogCount = 20;
    public int sqlDeleteLimit;

    private String seId;
    private String fullUrl;
    private ISessionIdProvider sessionIdProvider;
    private ISimaUploader simaUploader;
    private IRequestParams requestParams;
    private IErrorLogCallback errorLogCallback;
    private IUploadCallback uploadCallback;
    private boolean useCommonParams;
    private LogConfig logConfig;
    private List<String> filterCodeList;
    private long errorTableDelayTime = ERROR_TABLE_DELAY_TIME;

    /**
     * 把 uid、lbs、ext 更新到正在使用的配置
     */
    public void update() {
        // Setters only change this object; call this after changing fields on a config that is
        // already in use.
        SNLogManagerCore.getInstance().updateConfig(this);
    }

    /**
     * Chaining example: new SIMAConfig().setUid(uid).setChwm(chwm).setDebug(true).
     */
    public SIMAConfig setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public SIMAConfig setLbs(String lbs) {
        this.lbs = lbs;
        return this;
    }

    public SIMAConfig setSeId(String seId) {
        this.seId = seId;
        return this;
    }

    public SIMAConfig setPk(String pk) {
        this.pk = pk;
        return this;
    }

    public SIMAConfig setUk(String uk) {
        this.uk = uk;
        return this;
    }

    public SIMAConfig setChwm(String chwm) {
        this.chwm = chwm;
        return this;
    }

    public SIMAConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SIMAConfig setDeviceid(String deviceid) {
        this.deviceid = deviceid;
        return this;
    }

    public SIMAConfig setFrom(String from) {
        this.from = from;
        return this;
    }

    public SIMAConfig setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public SIMAConfig setDebug(boolean debug) {
        this.isDebug = debug;
        return this;
    }

    public SIMAConfig setAsync(boolean async) {
        this.isAsync = async;
        return this;
    }

    public SIMAConfig setUserAgreeProtocol(boolean agree) {
        this.isUserAgreeProtocol = agree;
        return this;
    }

    /**
     * Despite the is prefix, this is a setter that returns this for chaining.
     */
    public SIMAConfig isUseBigLogConfig(boolean useBigLogConfig) {
        this.useBigLogConfig = useBigLogConfig;
        return this;
    }

    public SIMAConfig setErrorLogCallback(IErrorLogCallback errorLogCallback) {
        this.errorLogCallback = errorLogCallback;
        return this;
    }

    public SIMAConfig setFilterCodeList(List<String> filterCodeList) {
        this.filterCodeList = filterCodeList;
        return this;
    }

    public SIMAConfig setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
        return this;
    }

    public SIMAConfig setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
        return this;
    }

    public String getSeId() {
        return seId;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public ISessionIdProvider getSessionIdProvider() {
        return sessionIdProvider;
    }

    public ISimaUploader getSimaUploader() {
        return simaUploader;
    }

    public IRequestParams getRequestParams() {
        return requestParams;
    }

    public IErrorLogCallback getErrorLogCallback() {
        return errorLogCallback;
    }

    public IUploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public boolean isUseCommonParams() {
        return useCommonParams;
    }

    /**
     * Null until setLogConfig is called; unlike LogConfig's getters, no default is made here.
     */
    public LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show up
     * here.
     */
    public List<String> getFilterCodeList() {
        return filterCodeList;
    }

    public long getErrorTableDelayTime() {
        return errorTableDelayTime;
    }
}
