/*
 * Upload settings for each log queue. Each getter creates a default LogConfigItem when Gson left
 * that field null, and stores it. Later calls therefore return the same object and never null.
 */
package com.sina.simasdk.bean;

/**
 * 四个日志队列的上传策略，由 Gson 从配置 JSON 填充；缺少的队列用默认值
 */
public class LogConfig {
    private LogConfigItem instantNormal;
    private LogConfigItem nonInstantNormal;
    private LogConfigItem instantError;
    private LogConfigItem nonInstantError;
    private LogConfigItem instantMemory;

    public LogConfigItem getInstantNormal() {
        // The assignment inside the conditional keeps the default item, so changes made to it stay
        // on this LogConfig.
        return instantNormal == null ? instantNormal = new LogConfigItem() : instantNormal;
    }

    public LogConfigItem getNonInstantNormal() {
        return nonInstantNormal == null ? nonInstantNormal = new LogConfigItem() : nonInstantNormal;
    }

    public LogConfigItem getInstantError() {
        return instantError == null ? instantError = new LogConfigItem() : instantError;
    }

    public LogConfigItem getNonInstantError() {
        return nonInstantError == null ? nonInstantError = new LogConfigItem() : nonInstantError;
    }

    public LogConfigItem getInstantMemory() {
        return instantMemory == null ? instantMemory = new LogConfigItem() : instantMemory;
    }
}
