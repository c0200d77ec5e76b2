/*
 * Provides the common values attached to API requests through one shared instance. Most getters
 * forward to an adapter supplied by the host app, falling back to null, an empty string or false
 * when no adapter is set. App version, OS SDK level, user agent strings and device year class are
 * worked out here instead, so the adapter's versions of those methods are never consulted. Callers
 * use getInstance() and call init before reading values that depend on the version or the
 * Application.
 */
package com.sina.snconfig;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.device.yearclass.YearClass;
import com.sina.snconfig.utils.HttpUtils;

public class ApiCommonParams implements IApiCommonParams {

    /**
     * Source of most values. It is null until init, and each forwarding getter checks it, so reads
     * made before init return defaults instead of throwing.
     */
    private IApiCommonParamsAdapter mApiCommParamsAdapter;
    private String mVersionName;
    private int mVersionCode;
    private Application mApplication;
    /**
     * Cached result of getPhoneYear. Null or empty means it has not been computed yet.
     */
    private String mDeviceYear;

    /**
     * Lazy holder: the instance is created when Holder is first loaded, which happens on the first
     * getInstance call, and JVM class initialization makes that creation happen once.
     */
    public static class Holder {
        public static ApiCommonParams instance = new ApiCommonParams();
    }

    public static ApiCommonParams getInstance() {
        return Holder.instance;
    }

    /**
     * Stores the four values without checking them and returns this for chaining. A second call
     * replaces all four, but mDeviceYear is kept, so getPhoneYear still returns the year computed
     * with the earlier Application.
     */
    public ApiCommonParams init(Application context, String versionName, int versionCode,
            IApiCommonParamsAdapter adapter) {
        mApplication = context;
        mVersionName = versionName;
        mVersionCode = versionCode;
        mApiCommParamsAdapter = adapter;
        return this;
    }

    @Override
    public String getSessionId() {
        // Identity, channel and login strings fall back to null here. The encrypted and raw device
        // identifiers further down fall back to "" instead.
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getSessionId() : null;
    }

    @Override
    public String getAppVisibility() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAppVisibility() : null;
    }

    @Override
    public String getDeviceId() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getDeviceId() : null;
    }

    @Override
    public String getUdid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getUdid() : null;
    }

    @Override
    public String getLDid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getLDid() : null;
    }

    @Override
    public String getEncryptedIMEI() {
        // With no adapter this returns "" rather than null, as do the other encrypted identifiers
        // below.
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getEncryptedIMEI() : "";
    }

    @Override
    public String getEncryptedOAID() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getEncryptedOAID() : "";
    }

    @Override
    public String getEncryptedMac() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getEncryptedMac() : "";
    }

    @Override
    public String getEncryptedAndroidId() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getEncryptedAndroidId() : "";
    }

    @Override
    public String getEncryptedSerial() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getEncryptedSerial() : "";
    }

    @Override
    public String getSand() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getSand() : null;
    }

    @Override
    public String getOldChwm() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getOldChwm() : null;
    }

    @Override
    public String getChwm() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getChwm() : null;
    }

    @Override
    public String getFrom() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getFrom() : null;
    }

    @Override
    public String getAppVersion() {
        // Returns the versionName passed to init, or null before init; the adapter's getAppVersion
        // is never called.
        return mVersionName;
    }

    @Override
    public String getUserType() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getUserType() : null;
    }

    @Override
    public String getOsSdk() {
        // Read from the platform, not the adapter; for example, an Android 11 device gives "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public String getConnectionType() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getConnectionType() : null;
    }

    @Override
    public String getUA() {
        // getUA, getUserAgent and getXUserAgent all return the same string, built by HttpUtils
        // from the version name and code given to init.
        return HttpUtils.getUserAgent(mVersionName, mVersionCode);
    }

    @Override
    public String getUserAgent() {
        return HttpUtils.getUserAgent(mVersionName, mVersionCode);
    }

    @Override
    public String getXUserAgent() {
        return HttpUtils.getUserAgent(mVersionName, mVersionCode);
    }

    @Override
    public String getAid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAid() : null;
    }

    @Override
    public String getWeiboUid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getWeiboUid() : null;
    }

    @Override
    public String getGsid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getGsid() : null;
    }

    @Override
    public String getAccessToken() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAccessToken() : null;
    }

    @Override
    public String getAuthGuid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAuthGuid() : null;
    }

    @Override
    public String getAuthUid() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAuthUid() : null;
    }

    @Override
    public String getAuthToken() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAuthToken() : null;
    }

    @Override
    public String getLoginType() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getLoginType() : null;
    }

    @Override
    public boolean isDuringLogin() {
        // Short-circuit evaluation keeps the adapter from being dereferenced when it is null, so
        // the result is false without an adapter.
        return null != mApiCommParamsAdapter && mApiCommParamsAdapter.isDuringLogin();
    }

    @Override
    public boolean hitUserV2() {
        return null != mApiCommParamsAdapter && mApiCommParamsAdapter.hitUserV2();
    }

    @Override
    public String getLocation() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getLocation() : null;
    }

    @Override
    public String getCityCode() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getCityCode() : null;
    }

    @Override
    public String getLongitude() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getLongitude() : null;
    }

    @Override
    public String getLatitude() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getLatitude() : null;
    }

    @Override
    public String getAppEnv() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getAppEnv() : null;
    }

    @Override
    public String getPhoneYear() {
        // Computed at most once per successful value: null and "" both count as not yet computed.
        // For example, a device YearClass rates as 2014 yields "2014", and later calls return it
        // without recomputing.
        if (TextUtils.isEmpty(mDeviceYear)) {
            try {
                mDeviceYear = String.valueOf(YearClass.get(mApplication));
            } catch (Exception e) {
                // Any exception is replaced by the string of Integer.MAX_VALUE, "2147483647". That
                // value is cached too, so later calls do not retry.
                mDeviceYear = String.valueOf(Integer.MAX_VALUE);
            }
        }
        return mDeviceYear;
    }

    @Override
    public String getSchemeCall() {
        return null != mApiCommParamsAdapter ? mApiCommParamsAdapter.getSchemeCall() : null;
    }

    @Override
    public String getPushParams() {
        // Push parameters fall back to "" rather than null when no adapter is set.
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getPushParams() : "";
    }

    @Override
    public boolean isYoungMode() {
        // Returns false without an adapter, the same as isDuringLogin and hitUserV2.
        return mApiCommParamsAdapter != null && mApiCommParamsAdapter.isYoungMode();
    }

    @Override
    public String getCloseThirdAd() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getCloseThirdAd() : "";
    }

    @Override
    public String getClientIP() {
        // The client IP and the device values below (IMEI, IMSI, Bluetooth MAC, session count) all
        // fall back to "" when no adapter is set.
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getClientIP() : "";
    }

    @Override
    public String getIMEI() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getIMEI() : "";
    }

    @Override
    public String getIMSI() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getIMSI() : "";
    }

    @Override
    public String getBlueToothMac() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getBlueToothMac() : "";
    }

    @Override
    public String getSessionTimes() {
        return mApiCommParamsAdapter != null ? mApiCommParamsAdapter.getSessionTimes() : "";
    }
}
