/*
 * Builds the common parameters attached to GK and QE requests and keeps them in the shared map
 * sCommonParams. A static block runs once, when the class is first used. It reads the device
 * model, screen size and operator and cell codes through the context held by GkManagerCore, then
 * fills the map. Each call of addCommParams or addCommParams4Url refreshes the map from the
 * IGKCommParams provider. It then copies the map, merged with per-request pairs, into the body or
 * the query string of a RequestParams. CommonParamsChangeHelper reads the same map to detect
 * changed values.
 */
package com.garlavio.gklibrary.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.simplehttp.http.common.params.RequestParams;
import com.sina.snbaselib.DeviceUtil;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.base.IGKCommParams;
import com.garlavio.gklibrary.core.GkManagerCore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求参数
 */
public class ParamsUtil {
    /**
     * Rewritten in place by getCommonParams; as a ConcurrentHashMap it rejects null values, which
     * is why some entries pass through nullToEmpty.
     */
    public static Map<String, String> sCommonParams = new ConcurrentHashMap<>();

    /**
     * Set once in the static block as manufacturer, brand and model joined by "__".
     */
    public static String DEVICE_MODE;//设备型号
    /**
     * Both stay 0, and are sent as "0", when no context was available at class load.
     */
    public static int DEVICE_SCREEN_WIDTH;//屏幕宽度
    public static int DEVICE_SCREEN_HEIGHT;//屏幕高度
    /**
     * Filled lazily by getCommonParams and looked up again on each call while still empty.
     */
    public static String DEVICE_IMEI;//设备 IMEI 号
    /**
     * MCC, MNC and LAC are read only in the static block; any of them may stay null, and
     * getCommonParams then leaves its key out.
     */
    public static String DEVICE_MCC;//MCC 编号(Mobile Country Code,移动国家代码)
    public static String DEVICE_MNC;//MNC 号码(Mobile Network NUmber, 移动网号码),
    public static String DEVICE_LAC;//lac 位置区域码

    static {
        // Read once at class load; if it is null here, the screen size and every telephony field
        // keep their defaults, since the static block never runs again.
        Context context = GkManagerCore.getInstance().getContext();
        DEVICE_MODE = PrivacyHook.getManufacture() + "__" +
                Build.BRAND + "__" + PrivacyHook.getDeviceModel();

        // In the static block both sizes are still 0, so this reads the display metrics whenever a
        // context exists.
        if ((DEVICE_SCREEN_HEIGHT == 0 || DEVICE_SCREEN_WIDTH == 0) && context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            DEVICE_SCREEN_WIDTH = dm.widthPixels;
            DEVICE_SCREEN_HEIGHT = dm.heightPixels;
        }
        // An exception not caught by the inner blocks is logged and leaves the remaining telephony
        // fields unset; the parameter fill at the end still runs.
        try {
            if (TextUtils.isEmpty(DEVICE_MCC) || TextUtils.isEmpty(DEVICE_MNC)) {
                if (context != null) {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (manager != null) {
                        String networkOperator = PrivacyHook.getNetworkOperator(manager);
                        // Rejects an empty operator and the literal text "null".
                        if (!TextUtils.isEmpty(networkOperator) && !"null".equals(networkOperator)) {
                            try {
                                // The operator is split after its first 3 characters: "12345"
                                // gives MCC "123" and MNC "45"; with fewer than 4 characters both
                                // stay unset.
                                if (networkOperator.length() >= 4) {
                                    DEVICE_MCC = networkOperator.substring(0, 3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SinaLog.e(e, "ParamsUtil::static{}::networkOperator1");
                            }
                            try {
                                if (networkOperator.length() >= 4) {
                                    DEVICE_MNC = networkOperator.substring(3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SinaLog.e(e, "ParamsUtil::static{}::networkOperator12");
                            }
                        }

                        try {
                            // getAllCellInfo needs API 17; below that only the CellLocation
                            // fallback further down can set DEVICE_LAC.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                final List<CellInfo> cellInfoList = PrivacyHook.getAllCellInfo(manager);
                                if (cellInfoList != null) {
                                    for (final CellInfo info : cellInfoList) {
                                        if (info == null) {
                                            continue;
                                        }
                                        // Only registered cells count, and each overwrites
                                        // DEVICE_LAC, so with several registered cells the last
                                        // one in the list wins.
                                        if (info.isRegistered()) {
                                            // CDMA stores the base station id, GSM the LAC, LTE
                                            // the value of getCi, and WCDMA the LAC only on API 18
                                            // or higher.
                                            if (info instanceof CellInfoCdma) {
                                                CellInfoCdma cdma = (CellInfoCdma) info;
                                                CellIdentityCdma cellIdentityCdma = cdma.getCellIdentity();
                                                DEVICE_LAC = String.valueOf(cellIdentityCdma.getBasestationId());
                                            } else if (info instanceof CellInfoGsm) {
                                                CellInfoGsm gsm = (CellInfoGsm) info;
                                                CellIdentityGsm cellIdentityGsm = gsm.getCellIdentity();
                                                DEVICE_LAC = String.valueOf(cellIdentityGsm.getLac());
                                            } else if (info instanceof CellInfoLte) {
                                                CellInfoLte lte = (CellInfoLte) info;
                                                CellIdentityLte cellIdentityLte = lte.getCellIdentity();
                                                DEVICE_LAC = String.valueOf(cellIdentityLte.getCi());
                                            } else if (info instanceof CellInfoWcdma) {
                                                CellInfoWcdma wcdma = (CellInfoWcdma) info;
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                                    CellIdentityWcdma cellIdentityWcdma = wcdma.getCellIdentity();
                                                    DEVICE_LAC = String.valueOf(cellIdentityWcdma.getLac());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SinaLog.e(e, "ParamsUtil::static{}::manager.getCellLocation()2");
                        }

                        // Fallback when the cell list was null, held no registered cell, or its
                        // lookup threw.
                        if (TextUtils.isEmpty(DEVICE_LAC)) {
                            try {
                                CellLocation location = PrivacyHook.getCellLocation(manager);
                                if (location != null) {
                                    if (location instanceof CdmaCellLocation) {
                                        // 电信定位
                                        CdmaCellLocation loc = (CdmaCellLocation) location;
                                        int lac = loc.getBaseStationId();
                                        DEVICE_LAC = String.valueOf(lac);
                                    } else if (location instanceof GsmCellLocation) {
                                        // 移动定位
                                        GsmCellLocation loc = (GsmCellLocation) location;
                                        int lac = loc.getLac();
                                        DEVICE_LAC = String.valueOf(lac);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SinaLog.e(e, "ParamsUtil::static{}::manager.getCellLocation()3");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinaLog.e(e, "ParamsUtil::static{}::DEVICE_MCC");
        }

        // Fills sCommonParams once at class load, so CommonParamsChangeHelper has cached values to
        // compare with before the first request.
        getCommonParams();
    }

    /**
     * Null params gives null. If the common parameters are null or empty, params comes back
     * untouched and pairs are not added either. Otherwise pairs are merged over a copy of the
     * common values, so a pair with the same key wins and sCommonParams is not changed; every
     * entry becomes a body parameter.
     */
    public static RequestParams addCommParams(RequestParams params, Map<String, String> pairs) {
        if (params == null) {
            return null;
        }
        Map<String, String> commonParams = getCommonParams();
        if (commonParams == null || commonParams.isEmpty()){
            return params;
        }
        Map<String, String> pMap = new HashMap<>(commonParams);
        if (pairs != null && !pairs.isEmpty()) {
            pMap.putAll(pairs);
        }
        Set<Map.Entry<String, String>> entrySet = pMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (entry == null) {
                continue;
            }
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /**
     * Same merge and empty cases as addCommParams, but each value goes into the query string as a
     * one-element list.
     */
    public static RequestParams addCommParams4Url(RequestParams params, Map<String, String> pairs) {
        if (params == null) {
            return null;
        }
        Map<String, String> commonParams = getCommonParams();
        if (commonParams == null || commonParams.isEmpty()){
            return params;
        }
        Map<String, String> pMap = new HashMap<>(commonParams);
        if (pairs != null && !pairs.isEmpty()) {
            pMap.putAll(pairs);
        }
        Set<Map.Entry<String, String>> entrySet = pMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (entry == null) {
                continue;
            }
            params.addQueryStringParameter(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return params;
    }


    /**
     * Returns null only when GkManagerCore has no IGKCommParams; otherwise it writes into and
     * returns sCommonParams itself, not a copy. Most keys are written only for a non-empty value,
     * so an earlier non-empty value stays when the provider later returns empty.
     */
    private static Map<String, String> getCommonParams() {
        IGKCommParams commParams = GkManagerCore.getInstance().getCommParams();
        if (commParams == null) {
            return null;
        }
        Map<String, String> commomParams = sCommonParams;
        if (!TextUtils.isEmpty(commParams.getDeviceId())) {
            commomParams.put("deviceId", commParams.getDeviceId()); //公共参数
        }
        if (!TextUtils.isEmpty(commParams.getFrom())) {
            commomParams.put("from", commParams.getFrom());
        }
        if (!TextUtils.isEmpty(commParams.getChwm())) {
            commomParams.put("chwm", commParams.getChwm());
        }
        // weiboUid and authUid are written even when null, as empty strings; if a getter throws,
        // tryRun logs it and the key keeps its old value or stays absent.
        tryRun(new Runnable() {
            @Override
            public void run() {
                commomParams.put("weiboUid", nullToEmpty(commParams.getWeiboUid()));
            }
        });
        tryRun(new Runnable() {
            @Override
            public void run() {
                commomParams.put("authUid", nullToEmpty(commParams.getAuthUid()));
            }
        });

        if (!TextUtils.isEmpty(commParams.getConnectionType())) {
            commomParams.put("connectionType", commParams.getConnectionType());
        }
        if (!TextUtils.isEmpty(commParams.getCity())) {
            commomParams.put("city", commParams.getCity());
        }
        if (!TextUtils.isEmpty(commParams.getLongitude())) {
            commomParams.put("lon", commParams.getLongitude());
        }
        if (!TextUtils.isEmpty(commParams.getLatitude())) {
            commomParams.put("lat", commParams.getLatitude());
        }
        if (!TextUtils.isEmpty(commParams.getAppVersion())) {
            commomParams.put("appVersion", commParams.getAppVersion());
        }
        if (!TextUtils.isEmpty(commParams.getAppEnv())) {
            commomParams.put("appEnv", commParams.getAppEnv());
        }
        if (!TextUtils.isEmpty(commParams.getLDid())) {
            commomParams.put("lDid", commParams.getLDid());
        }
        tryRun(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(commParams.getLoginType())) {
                    commomParams.put("loginType", commParams.getLoginType());
                }
            }
        });
        if (!TextUtils.isEmpty(commParams.getPhoneYear())) {
            commomParams.put("phoneYear", commParams.getPhoneYear());
        }
        // A failed lookup is logged and tried again on the next call while the value is still
        // empty.
        if (TextUtils.isEmpty(DEVICE_IMEI)) {
            try {
                DEVICE_IMEI = DeviceUtil.getImei();
            } catch (Exception e) {
                SinaLog.e(e, "ParamsUtil::DeviceUtil.getImei()");
                e.printStackTrace();
            }
        }
        commomParams.put("imei", nullToEmpty(DEVICE_IMEI));

        if (!TextUtils.isEmpty(PrivacyHook.getOsVersion())) {
            commomParams.put("osVersion", PrivacyHook.getOsVersion());
        }
        // Written on every call from the values taken at class load.
        commomParams.put("resolutionW", String.valueOf(DEVICE_SCREEN_WIDTH));
        commomParams.put("resolutionH", String.valueOf(DEVICE_SCREEN_HEIGHT));
        if (!TextUtils.isEmpty(DEVICE_MODE)){
            commomParams.put("deviceModel", DEVICE_MODE);
        }
        if (!TextUtils.isEmpty(DEVICE_MCC)) {
            commomParams.put("mcc", DEVICE_MCC);
        }
        if (!TextUtils.isEmpty(DEVICE_MNC)) {
            commomParams.put("mnc", DEVICE_MNC);
        }
        if (!TextUtils.isEmpty(DEVICE_LAC)) {
            commomParams.put("lac", DEVICE_LAC);
        }
        // Both values are fixed for the process, so they are written unconditionally.
        commomParams.put("platform", "android");  //操作系统的名称
        commomParams.put("osSdk", String.valueOf(Build.VERSION.SDK_INT));//区分操作系统的版本信息
        return commomParams;
    }

    /**
     * Logs any Exception from the block so the rest of getCommonParams still runs.
     */
    private static void tryRun(Runnable runnable) {
        if (runnable != null) {
            try {
                runnable.run();
            } catch (Exception e) {
                SinaLog.e(e, "ParamsUtil::tryRun()");
            }
        }
    }

    /**
     * Turns null into "" so the value can be stored in the ConcurrentHashMap.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
