/*
 * Implements the common-parameter contract by reading each value from the ApiCommonParams
 * singleton on every call. Results therefore follow that singleton's current state rather than a
 * stored snapshot. Four getters supply no value and return null: UidCategory, Ustat, ClientIp and
 * Wm.
 */
package com.garlavio.gklibrary.base;

import com.sina.snconfig.ApiCommonParams;

/**
 * 外部通用参数接口实现类
 */
public class MyGkCommParams implements IGKCommParams {

    @Override
    public String getDeviceId() {
        // Read fresh on each call; nothing is cached in this class.
        return ApiCommonParams.getInstance().getDeviceId();
    }

    @Override
    public String getChwm() {
        return ApiCommonParams.getInstance().getChwm();
    }

    @Override
    public String getFrom() {
        return ApiCommonParams.getInstance().getFrom();
    }

    @Override
    public String getWeiboUid() {
        return ApiCommonParams.getInstance().getWeiboUid();
    }

    @Override
    public String getAuthUid() {
        return ApiCommonParams.getInstance().getAuthUid();
    }

    @Override
    public String getConnectionType() {
        return ApiCommonParams.getInstance().getConnectionType();
    }

    @Override
    public String getCity() {
        // The city parameter is filled from the city code.
        return ApiCommonParams.getInstance().getCityCode();
    }

    @Override
    public String getLongitude() {
        return ApiCommonParams.getInstance().getLongitude();
    }

    @Override
    public String getLatitude() {
        return ApiCommonParams.getInstance().getLatitude();
    }

    @Override
    public String getAppVersion() {
        return ApiCommonParams.getInstance().getAppVersion();
    }

    @Override
    public String getUidCategory() {
        // No value is supplied for this field; the result is null on every call.
        return null;
    }

    @Override
    public String getLDid() {
        return ApiCommonParams.getInstance().getLDid();
    }

    @Override
    public String getLoginType() {
        return ApiCommonParams.getInstance().getLoginType();
    }

    @Override
    public String getAppEnv() {
        return ApiCommonParams.getInstance().getAppEnv();
    }

    @Override
    public String getPhoneYear() {
        return ApiCommonParams.getInstance().getPhoneYear();
    }

    @Override
    public String getUstat() {
        // Always null; this class supplies no value for this field.
        return null;
    }

    @Override
    public String getClientIp() {
        // Always null; this class does not report a client IP.
        return null;
    }

    @Override
    public String getUserAgent() {
        return ApiCommonParams.getInstance().getUserAgent();
    }

    @Override
    public String getXUserAgent() {
        return ApiCommonParams.getInstance().getXUserAgent();
    }

    @Override
    public String getWm() {
        // Always null, unlike getChwm, which reads from the shared parameters.
        return null;
    }
}
