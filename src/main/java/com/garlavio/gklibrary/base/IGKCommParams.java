/*
 * Contract for the shared request parameters: device, user, login, location, network and app
 * details. Each getter returns its value as a String.
 */
package com.garlavio.gklibrary.base;

/**
 * 公共参数接口
 */
public interface IGKCommParams {
    String getDeviceId();
    String getChwm();
    String getFrom();
    String getWeiboUid();
    String getAuthUid();
    String getConnectionType();
    String getCity();
    String getLongitude();
    String getLatitude();
    String getAppVersion();
    String getUidCategory();
    String getLDid();
    String getLoginType();
    String getAppEnv();
    String getPhoneYear();
    String getUstat();
    String getClientIp();
    String getUserAgent();
    String getXUserAgent();
    String getWm();
}
