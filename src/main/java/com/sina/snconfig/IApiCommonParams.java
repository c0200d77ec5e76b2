/*
 * Defines the full set of values added to API requests: session and login state, device
 * identifiers, channel, app and OS version, user agent strings, location and mode flags.
 * ApiCommonParams implements it and forwards most calls to an IApiCommonParamsAdapter, which
 * implements the same interface.
 */
package com.sina.snconfig;

public interface IApiCommonParams {

    /**
     * SessionId
     */
    String getSessionId();

    /**
     * 当前界面前后台标示
     */
    String getAppVisibility();

    /**
     * 设备ID
     */
    String getDeviceId();

    /**
     * 获取设备udid
     */
    String getUdid();

    /**
     * In ApiCommonParams this is taken from the adapter and is null when no adapter is set.
     */
    String getLDid();

    /**
     * Through ApiCommonParams this and the other encrypted identifiers are "" rather than null
     * when no adapter is set.
     */
    String getEncryptedOAID();

    String getEncryptedIMEI();

    String getEncryptedMac();

    String getEncryptedAndroidId();

    String getEncryptedSerial();

    /**
     * 获取sand
     */
    String getSand();

    /**
     * 该参数以前是chwm
     */
    String getOldChwm();

    /**
     * 该参数现在是chwm
     */
    String getChwm();

    /**
     * 指定的一些特殊渠道
     */
    String getFrom();

    /**
     * 获取应用版本
     */
    String getAppVersion();

    /**
     * 登录用户的账号类型
     */
    String getUserType();

    /**
     * 系统版本
     */
    String getOsSdk();

    /**
     * 网络链接类型[2G 3G 4G wifi];
     */
    String getConnectionType();

    /**
     * 获取请求UA
     */
    String getUA();


    /**
     * 获取请求UA 与getUA一样
     */
    String getUserAgent();

    /**
     * 获取请求XUA信息
     */
    String getXUserAgent();

    /**
     * Taken from the adapter, null when no adapter is set.
     */
    String getAid();

    /**
     * Taken from the adapter, null when no adapter is set.
     */
    String getWeiboUid();

    /**
     * 联合登录时用的GSID
     */
    String getGsid();

    /**
     * 手机access_token
     */
    String getAccessToken();

    /**
     * 唯一码
     */
    String getAuthGuid();

    /**
     * 设备uid
     */
    String getAuthUid();

    /**
     * 设备token
     */
    String getAuthToken();

    /**
     * 判断登录来源
     */
    String getLoginType();

    /**
     * 客服端是否正在登录
     */
    boolean isDuringLogin();

    /**
     * 客服端是否走UserV2逻辑
     */
    boolean hitUserV2();

    /**
     * 用户位置
     */
    String getLocation();

    /**
     * 用户已选择的城市
     */
    String getCityCode();

    /**
     * 用户经度
     */
    String getLongitude();

    /**
     * 用户纬度
     */
    String getLatitude();

    /**
     * 获取当前应用运行环境
     */
    String getAppEnv();

    /**
     * 获取手机的年代类型（如2009年，则传2009）
     */
    String getPhoneYear();

    /**
     * Taken from the adapter, null when no adapter is set.
     */
    String getSchemeCall();

    /**
     * Through ApiCommonParams this is "" when no adapter is set.
     */
    String getPushParams();

    /**
     * 是否开启青少年模式
     *
     * @return true 是青少年模式
     */
    boolean isYoungMode();

    /**
     * Returned as a string, not a boolean; through ApiCommonParams it is "" when no adapter is
     * set.
     */
    String getCloseThirdAd();

    /**
     * 获取客户端的ip
     */
    String getClientIP();

    /**
     * 获取手机的IMEI信息
     */
    String getIMEI();

    /**
     * 获取手机sim卡的IMSI信息
     */
    String getIMSI();

    /**
     * 获取蓝牙的mac信息
     */
    String getBlueToothMac();

    /**
     * 获取会话次数
     */
    String getSessionTimes();
}
