/*
 * Gathers device, SIM, network and hardware details through static methods. Most of them read the
 * shared Context from SNBaseLibManager and reach platform identifiers through PrivacyHook.
 * Identifier getters keep their results in static fields (IMEI, MAC, BLUETOOTH_MAC, ANDROID_ID,
 * IMSIS, CARRIER_NAME), so later calls return the stored value instead of querying again. While
 * setPrivateParamForbidden(true) is in effect, several of these getters return null, or the
 * current IMSI array, without touching the platform. Reads that need phone-state, Bluetooth or
 * location permission check it first with PermissionUtil, and most failures are caught and printed
 * rather than thrown.
 */
package com.sina.snbaselib;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.snbaselib.log.SinaLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 获取客户端信息包括mac,imsi,imei,serial
 */

public class DeviceUtil {

    /**
     * Empty until isHookedByXposed finishes its stack scan, then "Yes" or "No", so the scan runs
     * at most once per process unless it throws before setting the flag.
     */
    private static String sXposedFlag = "";
    public static final String UNKNOWN_CARRIER = "UnknownCarrier";
    public static final String INVALID_ANDROID_ID = "9774d56d682e549c";
    public static final String INVALID_SERIAL = "unknown";
    /**
     * Placeholder MAC strings that isInvalidMac rejects; matching is exact and case-sensitive, so
     * "FF:FF:FF:FF:FF:FF" in upper case would not match.
     */
    public static final List<String> INVALID_MAC_MAP = new ArrayList<String>();
    public static final List<String> INVALID_IMEI_LIST = new ArrayList<String>(); // 异常IMEI列表

    static {
        INVALID_MAC_MAP.add("00:00:00:00:00:00");
        INVALID_MAC_MAP.add("02:00:00:00:00:00");
        INVALID_MAC_MAP.add("ff:ff:ff:ff:ff:ff");

        // The literal text "null" is listed so that a stringified null is rejected along with the
        // empty string.
        INVALID_IMEI_LIST.add("");
        INVALID_IMEI_LIST.add("null");
    }

    /**
     * Substituted for an empty Bluetooth address; it is public and not final, so callers can
     * change what is reported.
     */
    public static String notFoundVal = "unknown";

    /**
     * Slot 0 and slot 1 subscriber IDs; the same array object is handed back to every caller, so
     * its contents are shared.
     */
    private static String[] IMSIS = new String[2];

    private static String MAC;
    private static String IMEI;
    /**
     * Set only after the permission check passes, so a call made before the permission is granted
     * does not block a later query.
     */
    private static boolean isQueriedIMEI = false;
    private static boolean isQueriedIMSI = false;

    private static String BLUETOOTH_MAC;

    private static String ANDROID_OS_VERSION;
    private static String CARRIER_NAME;
    private static String ANDROID_ID;

    private static final String CMCC = "中国移动";
    private static final String CUCC = "中国联通";
    private static final String CTCC = "中国电信";
    private static final String CTTT = "中国铁通";

    /**
     * Defaults to false; when true, the gated getters return null and skip both the cache and the
     * platform.
     */
    private static boolean isPrivateParamForbidden;

    public static boolean isInvalidSerial(String serial) {
        return TextUtils.isEmpty(serial) || INVALID_SERIAL.equals(serial);
    }

    public static boolean isInvalidImei(String imei) {
        return TextUtils.isEmpty(imei) || INVALID_IMEI_LIST.contains(imei);
    }

    public static boolean isInvalidMac(String mac) {
        return TextUtils.isEmpty(mac) || INVALID_MAC_MAP.contains(mac);
    }

    public static boolean isInvalidAndroidId(String androidId) {
        return TextUtils.isEmpty(androidId) || INVALID_ANDROID_ID.equals(androidId);
    }

    public static String getImei() {
        // The privacy gate is checked here rather than in getSandParam, so calling getSandParam
        // directly bypasses it.
        if (isPrivateParamForbidden) {
            return null;
        }
        return getSandParam();
    }

    /**
     * 获取imei
     *
     * @return
     */
    public static String getSandParam() {
        // Queries only while IMEI is empty and no permitted query has happened; a blank device ID
        // becomes DEFAULT_IMEI (empty) with isQueriedIMEI true, so later calls return "" without
        // asking again.
        if (TextUtils.isEmpty(IMEI) && !isQueriedIMEI) {
            try {
                Context context = SNBaseLibManager.getInstance().getContext();
                if (PermissionUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The flag is set before the read so that an exception from getDeviceId still
                    // counts as a query and is not retried.
                    isQueriedIMEI = true;
                    IMEI = PrivacyHook.getDeviceId(tm);
                }
                if (SNTextUtils.isEmptyOrBlank(IMEI)) {
                    IMEI = DEFAULT_IMEI;
                }
                SinaLog.d("privacy getImei : " + IMEI);
            } catch (Exception e) {
                // On an exception the current IMEI is returned, which may still be null if the
                // read itself threw.
                return IMEI;
            }
        }
        return IMEI;
    }

    /**
     * 获取蓝牙MAC地址
     *
     * @return
     */
    public static String getBluetoothMAC() {
        if (isPrivateParamForbidden) {
            return null;
        }
        if (!TextUtils.isEmpty(BLUETOOTH_MAC)) {
            return BLUETOOTH_MAC;
        }

        try {
            // This placeholder is kept when the context is null, the permission is missing or
            // there is no adapter, and it is cached like a real address, so those cases are not
            // retried.
            String mac = "00:00:00:00:00:00";
            Context context = SNBaseLibManager.getInstance().getContext();
            if (null != context) {
                if (PermissionUtil.hasPermissions(context, Manifest.permission.BLUETOOTH)) {
                    // On API 23 to 25 the address is read from the settings key
                    // "bluetooth_address"; every other version asks the default BluetoothAdapter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 6.0到7.x
                        mac = PrivacyHook.getString(context.getContentResolver(), "bluetooth_address");
                    } else {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            mac = PrivacyHook.getAddress(adapter);
                        }
                    }
                }
            }
            BLUETOOTH_MAC = mac;

            // An empty result, such as a null settings value, becomes notFoundVal so that the
            // non-empty check above returns it on later calls.
            BLUETOOTH_MAC = TextUtils.isEmpty(BLUETOOTH_MAC) ? notFoundVal : BLUETOOTH_MAC;

            SinaLog.d("privacy getBluetoothMAC : " + BLUETOOTH_MAC);
        } catch (Throwable e) {
        }

        // If something threw before the assignment, this is still null and the next call tries
        // again.
        return BLUETOOTH_MAC;
    }

    /**
     * 设置隐私数据是否被拒绝
     *
     * @param isPrivateParamForbidden
     */
    public static void setPrivateParamForbidden(boolean isPrivateParamForbidden) {
        // Affects every gated getter at once; cached values are not cleared, but while the flag is
        // true the gate returns null before they are read.
        DeviceUtil.isPrivateParamForbidden = isPrivateParamForbidden;
    }

    public static boolean isPrivateParamForbidden() {
        return isPrivateParamForbidden;
    }

    /**
     * 获取设备名称
     */
    public static String getDeviceName(Context context) {
        // Looks up the model in the asset android_models.properties, with spaces turned into
        // underscores, and otherwise builds a name: manufacturer "xiaomi" with model "MI 8" looks
        // up key "MI_8", and if no entry exists the result is "Xiaomi MI 8".
        String name = null;
        String manu = PrivacyHook.getManufacture();
        String model = PrivacyHook.getDeviceModel();
        try {
            Properties p = new Properties();
            InputStream is = context.getAssets()
                    .open("android_models.properties");
            p.load(is);
            is.close();
            String _model = p.getProperty(model.replaceAll(" ", "_"));
            if (null != _model && !_model.trim().equals("")) {
                name = _model;
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only printed; name stays null and the fallback
            // below is used.
            e.printStackTrace();
        }
        if (name == null) {
            // The prefix test is case-sensitive, so manufacturer "samsung" with model "SM-G900"
            // takes the else branch and gives "Samsung SM-G900".
            if (model.startsWith(manu)) {
                name = capitalize(model);
            } else {
                name = capitalize(manu) + " " + model;
            }
        }
        return name;
    }

    /**
     * Upper-cases only the first character, so "samsung" becomes "Samsung"; null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceSubscribeId() {
        // Prefers the slot 0 ID and falls back to slot 1 only when slot 0 is empty; with both
        // empty the slot 0 value is returned.
        String[] subsId = getDeviceSubscribedIdForDoubleSim();
        if (subsId == null || subsId.length == 0) {
            return null;
        }
        String resultSub = subsId[0];
        if (SNTextUtils.isEmpty(resultSub) && subsId.length > 1) {
            resultSub = subsId[1];
        }
        return resultSub;
    }

    /**
     * 获取手机双卡的Subscribed ID(IMSI),需要READ_PHONE_STATE权限.
     * 结果会被缓存.
     *
     * @return 卡槽1和卡槽2的Subscribed ID数组. 例如，中国移动的用户来说，这将以 46000 开头.
     */
    public static String[] getDeviceSubscribedIdForDoubleSim() {

        // Re-creates the two-slot array if it was ever nulled, so callers always receive a
        // two-element array.
        if (IMSIS == null) {
            IMSIS = new String[2];
        }

        // While forbidden, whatever is already cached is returned, which may be nulls.
        if (isPrivateParamForbidden) {
            return IMSIS;
        }

        // A non-empty slot 0 ends the work, and isQueriedIMSI stops retries after one permitted
        // attempt even if both slots came back empty.
        if (IMSIS.length > 0 && !TextUtils.isEmpty(IMSIS[0])) {
            return IMSIS;
        }
        if (isQueriedIMSI) {
            return IMSIS;
        }

        Context context = SNBaseLibManager.getInstance().getContext();

        if (null != context) {
            if (PermissionUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Marked as queried before any read, so exceptions below also prevent another
                    // attempt.
                    isQueriedIMSI = true;
                    IMSIS[0] = PrivacyHook.getSubscriberId(tm);
                    SinaLog.d("privacy getImSi : " + IMSIS[0]);

                    // First attempt at slot 1: a hidden getSubscriberIdGemini(int) on the
                    // TelephonyManager class, called with index 1; any failure leaves "".
                    try {
                        //没有公开API直接获得DS卡的IMSI，这里通过反射调用
                        Method method = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", int.class);
                        method.setAccessible(true);
                        //此处在第二个参数填1代表我们要获得卡槽2的IMSI
                        IMSIS[1] = (String) method.invoke(tm, 1);
                    } catch (Exception ex) {
                        IMSIS[1] = "";
                    } catch (ExceptionInInitializerError d) {
                        IMSIS[1] = "";
                        d.printStackTrace();
                    }

                    // Second attempt: a static PhoneFactory.getSubscriberIdGemini whose result is
                    // used as a system-service name for a second TelephonyManager.
                    if (SNTextUtils.isEmpty(IMSIS[1])) {

                        //没有公开API直接获得DS卡的IMSI，这里通过反射调用
                        Class<?> c = null;
                        try {
                            c = Class.forName("com.android.internal.telephony.PhoneFactory");
                            Method m = c.getDeclaredMethod("getSubscriberIdGemini", int.class);

                            TelephonyManager tm1 = (TelephonyManager) context.getSystemService((String) m.invoke(c, Context.TELEPHONY_SERVICE, 1));

                            IMSIS[1] = PrivacyHook.getSubscriberId(tm1);

                        } catch (Exception ex) {
                            IMSIS[1] = "";
                        } catch (ExceptionInInitializerError d) {
                            IMSIS[1] = "";
                            d.printStackTrace();
                        }
                    }

                    // Third attempt: a hidden getSubscriberId(int) called with index 1; slot 1
                    // stays "" if all three fail.
                    if (SNTextUtils.isEmpty(IMSIS[1])) {
                        //没有公开API直接获得DS卡的IMSI，这里通过反射调用
                        //此处为IMSI2，即获得卡槽2的IMSI
                        try {

                            Method method = tm.getClass().getDeclaredMethod("getSubscriberId", int.class);
                            method.setAccessible(true);
                            //此处在第二个参数填1代表我们要获得卡槽2的IMSI
                            IMSIS[1] = (String) method.invoke(tm, 1);
                        } catch (Exception ex) {
                            IMSIS[1] = "";
                        } catch (ExceptionInInitializerError d) {
                            IMSIS[1] = "";
                            d.printStackTrace();
                        }
                    }

                } catch (IllegalArgumentException e) {
                    // Errors from the slot 0 read are printed, leaving any earlier slot values in
                    // place.
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return IMSIS;
    }


    /**
     * Returns null when there is no context; the application context is used to obtain the Wi-Fi
     * service.
     */
    private static WifiInfo getWifiInfo() {
        WifiInfo info = null;

        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return null;
        }

        WifiManager wifi = (WifiManager) context
                .getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
        if (null != wifi) {
            info = PrivacyHook.getConnectionInfo(wifi);
        }
        return info;
    }

    /**
     * 获取MAC地址 通过wifi获取
     *
     * @return
     */
    public static String getMac() {
        if (isPrivateParamForbidden) {
            return null;
        }
        // Only a non-null address is cached, so a null result is retried on the next call; invalid
        // placeholders are cached as they are and left for isInvalidMac to catch.
        if (MAC == null) {
            try {
                WifiInfo info = getWifiInfo();
                if (null != info) {
                    MAC = PrivacyHook.getMacAddress(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return MAC;
    }

    /**
     * Andorid版本信息如：4.4.2
     *
     * @return
     */
    public static String getAndroidOsVersion() {
        String osVer = ANDROID_OS_VERSION;
        // Returns the static value if one is set; otherwise PrivacyHook is asked again on every
        // call.
        if (!SNTextUtils.isEmpty(osVer)) {
            return osVer;
        }
        osVer = PrivacyHook.getOsVersion();
        return osVer;
    }

    public static String getCarrierName() {
        // Any non-empty result is cached, including the fallback UNKNOWN_CARRIER or a raw
        // subscriber ID, so the lookup runs once after it succeeds.
        if (!SNTextUtils.isEmpty(CARRIER_NAME)) {
            return CARRIER_NAME;
        }
        // The SIM operator name is tried first, for example "CMCC" gives 中国移动; a name missing from
        // the map gives null, and the subscriber-ID prefixes decide instead.
        CARRIER_NAME = getCarrierNameBySimOperator();
        if (SNTextUtils.isEmpty(CARRIER_NAME)) {
            CARRIER_NAME = getCarrierNameBySubscribeId();
        }
        return CARRIER_NAME;
    }

    private static String getCarrierNameBySimOperator() {
        String simOperatorName = getOperatorName();
        if (!SNTextUtils.isEmpty(simOperatorName)) {
            // Requires an exact key match, so any other spelling of the operator name yields null.
            return sSimOperator2CarrierNameMap.get(simOperatorName);
        } else {
            return "";
        }
    }

    public static final HashMap<String, String> sSimOperator2CarrierNameMap = new HashMap<String, String>() {
        {
            put("CMCC", CMCC);
            put("CUCC", CUCC);
            put("CTCC", CTCC);
            put("CTTT", CTTT);
        }
    };

    /**
     * Returns "" when there is no context or no phone-state permission, otherwise the raw SIM
     * operator name.
     */
    public static String getOperatorName() {
        String operatorName = "";

        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return operatorName;
        }

        if (!PermissionUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        operatorName = tm.getSimOperatorName();
        return operatorName;
    }

    public static String getCarrierNameBySubscribeId() {
        // Prefixes are tested in order, 46020 first. For example "46001..." gives 中国联通, and an
        // unmatched ID such as "99999..." is returned unchanged as the carrier name.
        String subscribeId = getDeviceSubscribeId();
        if (SNTextUtils.isEmpty(subscribeId)) {
            return UNKNOWN_CARRIER;
        }
        String carrierName;
        // 46020 is the railway carrier.
        if (subscribeId.startsWith("46020")) {
            carrierName = CTTT;
        } else if (subscribeId.startsWith("46000") || subscribeId.startsWith("46002") || subscribeId.startsWith("46007") || subscribeId.startsWith("46008")) {
            // 中国移动
            carrierName = CMCC;
        } else if (subscribeId.startsWith("46001") || subscribeId.startsWith("46006") || subscribeId.startsWith("46009")) {
            // 中国联通
            carrierName = CUCC;
        } else if (subscribeId.startsWith("46003") || subscribeId.startsWith("46005") || subscribeId.startsWith("46011")) {
            // 中国电信
            carrierName = CTCC;
        } else { // 未识别的运营商，直接返回Subscribed ID
            carrierName = subscribeId;
        }

        return carrierName;
    }

    public static String getAndroidId() {
        if (isPrivateParamForbidden) {
            return null;
        }
        // An empty result (missing or invalid ID) is not cached, so it is fetched again on the
        // next call.
        if (SNTextUtils.isEmpty(ANDROID_ID)) {
            ANDROID_ID = getAndroidIdInternal();
        }
        return ANDROID_ID;
    }

    /**
     * Reads Build.SERIAL reflectively on every call, with no cache; any failure returns "".
     */
    public static String getSerialInternal() {
        if (isPrivateParamForbidden) {
            return null;
        }
        String serialnum = "";
        try {
            Class c = Class.forName("android.os.Build");
            Field serial = c.getField("SERIAL");
            serialnum = serial.get(null).toString();

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return serialnum;
    }

    /**
     * 获取ANDROID_ID
     *
     * @return
     */
    public static String getAndroidIdInternal() {
        if (isPrivateParamForbidden) {
            return null;
        }
        String androidId = "";

        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return androidId;
        }

        try {
            androidId = PrivacyHook.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (SNTextUtils.isEmpty(androidId)) {
                return "";
            }
            // The value is lower-cased before it is compared with the constant, so an upper-case
            // form of the invalid ID is also turned into "".
            if (androidId.toLowerCase().equals(INVALID_ANDROID_ID)) {
                return "";
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    /**
     * Returns "" without a context and null without permission; otherwise it returns whatever
     * getLine1Number gives, which may itself be null or empty.
     */
    public static String getPhoneNumber() {
        String phoneNumber = null;

        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return "";
        }

        if (!PermissionUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }

        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneNumber = mTelephonyMgr.getLine1Number();
        return phoneNumber;
    }

    /**
     * return current device Local IP of the connected wifi(802.11) network.
     *
     * @return local ip, like "100.xxx.xxx.xxx".
     */
    public static String getLocalIp() {
        String localIp = "";
        try {
            WifiInfo info = getWifiInfo();
            if (null != info) {
                int ipAddr = PrivacyHook.getIpAddress(info);
                localIp = ((ipAddr & 0xff) + "." + ((ipAddr >> 8) & 0xff) + "."
                        + ((ipAddr >> 16) & 0xff) + "." + (ipAddr >> 24 & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localIp;

    }

    /**
     * 获取当前连接的wifi ssid
     *
     * @return
     */
    public static String getWifiName() {
        String wifiName = "";

        try {
            WifiInfo info = getWifiInfo();
            if (null != info) {
                wifiName = PrivacyHook.getSSID(info);
                // Surrounding quotes are stripped first, then all spaces are removed, so "\"My
                // Wifi\"" becomes "MyWifi".
                wifiName = removeSsidQuotationMarks(wifiName);
                if (!SNTextUtils.isEmpty(wifiName)) {
                    wifiName = wifiName.replaceAll(" ", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiName;
    }

    /***
     * 获取wifi信号强度
     * */
    public static String getWifiRssi() {
        String rssi = "";
        try {
            WifiInfo info = getWifiInfo();
            if (null != info) {
                // The signal level in dBm as text, for example "-55"; "" when no connection info
                // is available.
                rssi = String.valueOf(info.getRssi());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rssi;
    }

    /**
     * 获取电池电量
     *
     * @return
     */
    public static int getBatteryCapacity() {
        // Battery level in percent from BATTERY_PROPERTY_CAPACITY; a missing context, missing
        // manager or exception all give 0.
        int mBatteryCapacity = 0;
        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return 0;
        }
        try {
            BatteryManager manager = (BatteryManager) context.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            if (null != manager) {
                mBatteryCapacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mBatteryCapacity;
    }


    /**
     * Returns "" without a context and null when the Wi-Fi service, the location permissions or
     * the scan results are missing. Otherwise the result is the connected network followed by up
     * to maxNum scanned networks, strongest first, as "ssid,bssid||ssid,bssid||...", with every
     * field URL-encoded in UTF-8.
     */
    public static String getScanWifiList(int maxNum) {


        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        // The result depends on how PermissionUtil.hasPermissions judges the two location
        // permissions; a rejection returns null before scanning.
        if (!PermissionUtil.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        List<ScanResult> list = null;

        try {
            list = wifi.getScanResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null || list.size() == 0) {
            return null;
        }

        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                // Sorts by descending level, so -40 dBm comes before -70 dBm; the subtraction
                // cannot overflow for dBm values.
                return o2.level - o1.level;
            }
        });

        StringBuilder strBuilder = new StringBuilder();

        //第一个连接的wifi信息也要上传的
        try {
            // The connected pair comes first without a leading "||", so with no connection the
            // string starts directly with "||".
            WifiInfo info = PrivacyHook.getConnectionInfo(wifi);
            if (null != info) {
                String connectedSsid = PrivacyHook.getSSID(info);
                connectedSsid = removeSsidQuotationMarks(connectedSsid);
                strBuilder.append(SNTextUtils.isEmptyOrBlank(connectedSsid) ? "" : URLEncoder.encode(connectedSsid, "UTF-8"))
                        .append(",")
                        .append(SNTextUtils.isEmptyOrBlank(PrivacyHook.getBSSID(info)) ? "" : URLEncoder.encode(PrivacyHook.getBSSID(info), "UTF-8"));
            }

            // Caps the count at maxNum; a maxNum of 0 or less adds no scanned entries.
            int scanListSize = list.size() > maxNum ? maxNum : list.size();
            for (int i = 0; i < scanListSize; i++) {
                ScanResult result = list.get(i);
                strBuilder.append(getWifiInfoParamsStr(result));
            }
        } catch (Exception e) {
            // An exception here stops the loop, and the partial string built so far is returned.
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    /**
     * Formats one entry as "||ssid,bssid" with UTF-8 URL encoding; a blank field becomes empty, so
     * a hidden SSID gives "||,bssid".
     */
    public static String getWifiInfoParamsStr(ScanResult info) {
        if (info == null) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        try {
            strBuilder.append("||")
                    .append(SNTextUtils.isEmptyOrBlank(info.SSID) ? "" : URLEncoder.encode(info.SSID, "UTF-8"))
                    .append(",")
                    .append(SNTextUtils.isEmptyOrBlank(info.BSSID) ? "" : URLEncoder.encode(info.BSSID, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    /**
     * Android 4.2 之后获取到的连接wifi的ssid可能带"", 类似 "MyWifi"
     *
     * @param ssid
     * @return
     */
    private static String removeSsidQuotationMarks(String ssid) {
        if (SNTextUtils.isEmptyOrBlank(ssid)) {
            return ssid;
        }
        // Quotes are stripped only on API 17 and later, and only when there is something between
        // them, so "\"\"" is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ssid.startsWith("\"") && ssid.endsWith("\"")
                && ssid.length() > 2) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 获取手机型号和厂商信息
     *
     * @return
     */
    public static String getMfgBrandAndModel() {
        // Joins manufacturer, brand and model with double underscores, for example
        // "Xiaomi__xiaomi__MI 8".
        return PrivacyHook.getManufacture() + "__" + Build.BRAND + "__" + PrivacyHook.getDeviceModel();
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getModel() {
        return PrivacyHook.getDeviceModel();
    }


    /**
     * 获取手机厂商
     *
     * @return
     */
    public static String getMANUFACTURER() {
        return PrivacyHook.getManufacture();
    }

    public static String getManufacturer() {
        return PrivacyHook.getManufacture();
    }

    /**
     * 获取手机分辨率
     *
     * @return
     */
    public static String getResolutionWithXFormat() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (null == context) {
            return "";
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (null != dm) {
            // Width then height in pixels, for example "1080x2340", as reported for the current
            // orientation.
            return dm.widthPixels + "x" + dm.heightPixels;
        }
        return null;
    }

    /**
     * Opens the default camera and writes its parameters back to confirm it works; any exception,
     * including a null camera when none can be opened, gives false, and the camera is always
     * released in finally.
     */
    public static boolean isCameraUsable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            // 设置一次参数，确认相机确实可用
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            e.printStackTrace();
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return canUse;
    }

    /**
     * Fallback stored into IMEI when the device ID is blank.
     */
    public static final String DEFAULT_IMEI = "";

    /**
     * 通过堆栈检测是否被Xposed 钩子函数
     *
     * @return 是否被Xposed hook
     */
    public static boolean isHookedByXposed() {
        try {
            if (!SNTextUtils.isEmpty(sXposedFlag)) {
                if ("Yes".equals(sXposedFlag)) {
                    return true;
                } else {
                    return false;
                }
            }

            try {
                throw new Exception("findhook");
            } catch (Exception e) {
                StackTraceElement[] elements = e.getStackTrace();
                for (StackTraceElement stackTraceElement : elements) {
                    if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("main")) {
                        SinaLog.i("HookDetection", "Xposed is active on the device.");
                        sXposedFlag = "Yes";
                        return true;
                    } else if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                        SinaLog.i("HookDetection", "A method on the stack trace has been hooked using Xposed.");
                        sXposedFlag = "Yes";
                        return true;
                    }
                }
                sXposedFlag = "No";
            }
        } catch (Throwable e) {
            // An unexpected error returns false without caching, so the check runs again on the
            // next call.
            SinaLog.e(e, "");
        }
        return false;
    }
}
