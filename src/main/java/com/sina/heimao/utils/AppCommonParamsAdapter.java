/*
 * Supplies the values that IApiCommonParamsAdapter asks for. The device id is computed once and
 * then cached. The channel comes from HeimaoChannel.channelStr, the from value is a fixed string,
 * the Weibo uid is read from the stored login_data JSON, the session id comes from NewsUrlUtil and
 * the IMEI from LogUtils. Every other getter returns null or false. All values except the device
 * id are read again on each call, so a change in login or session shows up on the next request.
 */
package com.sina.heimao.utils;

import com.sina.heimao.WXApplication;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.simalog.NewsUrlUtil;
import com.sina.heimao.tool.LogUtils;
import com.sina.snconfig.IApiCommonParamsAdapter;

import org.json.JSONObject;

/**
 * 接口公共参数：本应用有的值（设备号、渠道、from、登录的微博 uid、sessionId、IMEI），其余为空
 */
public class AppCommonParamsAdapter extends IApiCommonParamsAdapter {
    /**
     * Holds the first non-null result of LogUtils.getNewDeviceId. While that call returns null the
     * field stays null, so the lookup is tried again on the next call.
     */
    private String mDeviceId;

    /**
     * The null check and the assignment happen under one lock, so only one caller computes the id
     * while it is missing; concurrent callers wait and then reuse the stored value.
     */
    private synchronized String getDeviceIdOnce() {
        if (mDeviceId == null) {
            mDeviceId = LogUtils.getNewDeviceId(WXApplication.getAppContext());
        }
        return mDeviceId;
    }

    /**
     * login_data 里的 uid，没有登录时为 ""
     */
    private static String getLoginUid() {
        try {
            String loginData = SharedPreferenceUtil.getStringPref(WXApplication.getAppContext(), "login_data", "");
            // An empty preference returns "" without parsing. optString returns "" when "uid" is
            // missing, and malformed JSON throws and is caught below. Example: {"uid":"123"} gives
            // "123"; {} gives "".
            return loginData.isEmpty() ? "" : new JSONObject(loginData).optString("uid");
        } catch (Exception e) {
            // Any exception, including one raised while reading the preference, yields "" rather
            // than null.
            return "";
        }
    }

    @Override
    public String getSessionId() {
        return NewsUrlUtil.getApiSessionId();
    }

    @Override
    public String getAppVisibility() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return getDeviceIdOnce();
    }

    @Override
    public String getUdid() {
        return null;
    }

    @Override
    public String getLDid() {
        return null;
    }

    @Override
    public String getEncryptedOAID() {
        return null;
    }

    @Override
    public String getEncryptedIMEI() {
        return null;
    }

    @Override
    public String getEncryptedMac() {
        return null;
    }

    @Override
    public String getEncryptedAndroidId() {
        return null;
    }

    @Override
    public String getEncryptedSerial() {
        return null;
    }

    @Override
    public String getSand() {
        return null;
    }

    @Override
    public String getOldChwm() {
        return null;
    }

    @Override
    public String getChwm() {
        // Read from the static field on every call, so a later change to channelStr is picked up.
        return HeimaoChannel.channelStr;
    }

    @Override
    public String getFrom() {
        return "heimaotousu";
    }

    @Override
    public String getUserType() {
        return null;
    }

    @Override
    public String getConnectionType() {
        return null;
    }

    @Override
    public String getAid() {
        return null;
    }

    @Override
    public String getWeiboUid() {
        // Reflects whatever login_data holds at the moment of the call; nothing is cached.
        return getLoginUid();
    }

    @Override
    public String getGsid() {
        return null;
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public String getAuthGuid() {
        return null;
    }

    @Override
    public String getAuthUid() {
        return null;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public String getLoginType() {
        return null;
    }

    @Override
    public boolean isDuringLogin() {
        return false;
    }

    @Override
    public boolean hitUserV2() {
        return false;
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public String getCityCode() {
        return null;
    }

    @Override
    public String getLongitude() {
        return null;
    }

    @Override
    public String getLatitude() {
        return null;
    }

    @Override
    public String getAppEnv() {
        return null;
    }

    @Override
    public String getSchemeCall() {
        return null;
    }

    @Override
    public String getPushParams() {
        return null;
    }

    @Override
    public boolean isYoungMode() {
        return false;
    }

    @Override
    public String getCloseThirdAd() {
        return null;
    }

    @Override
    public String getClientIP() {
        return null;
    }

    @Override
    public String getIMEI() {
        // Not cached, unlike the device id; every call goes to LogUtils.getIMEI with the
        // application context.
        return LogUtils.getIMEI(WXApplication.getAppContext());
    }

    @Override
    public String getIMSI() {
        return null;
    }

    @Override
    public String getBlueToothMac() {
        return null;
    }

    @Override
    public String getSessionTimes() {
        return null;
    }
}
