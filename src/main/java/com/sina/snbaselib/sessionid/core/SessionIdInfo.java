/*
 * Holds the uuid, time and random value strings that a session id is built from. Each one is
 * written through its own setter.
 */
package com.sina.snbaselib.sessionid.core;

/**
 * 生成当前 sessionId 的原始数据
 */
public class SessionIdInfo {
    private String uuid;
    private String currentTime;
    private String randomValue;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setRandomValue(String randomValue) {
        this.randomValue = randomValue;
    }
}
