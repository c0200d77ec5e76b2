/*
 * Collects device, app and network details for logging and builds hashed device ids from them,
 * sending each platform query through PrivacyHook. A static switch, loaded once from shared
 * preferences with true as the default, blocks the IMEI, WLAN MAC and hardware-address lookups
 * while it is on; those getters then return fixed values. The IMEI, app version, OS version,
 * screen resolution and model are cached in static fields after they are first read, so later
 * calls skip the platform. The network helpers read the active NetworkInfo to work out the
 * connection type, the carrier and the IP address.
 */
package com.sina.heimao.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sina.heimao.WXApplication;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.snbaselib.base.MD5;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class LogUtils {
    /**
     * Read only in the static initializer, so a later change to the preference takes effect only
     * in a new process.
     */
    private static boolean isPrivateParamForbidden = false;//私有参数是否禁止获取 true-不获取
    /**
     * null means not yet looked up; an empty string means it was looked up and nothing was found.
     */
    private static String imei = null;
    private static String appVersion = null;
    private static String osVersion = null;
    /**
     * Holds the first result; later calls ignore the Activity they are passed.
     */
    private static String screenResolution;
    private static String deviceModel = null;


    private final static String channelId = "sina";

    static {
        // Runs the first time the class is used and needs WXApplication.getAppContext() at that
        // moment.
        isPrivateParamForbidden = SharedPreferenceUtil.getBooleanPref(WXApplication.getAppContext(), "isPrivateParamForbidden", true);
    }
    /**
     * 获取默认的唯一设备号，即mac地址 + IMEI + MANUFACTURER + MODEL
     */
    public static String getDefaultDeviceId(Context context) {
        // The MAC part is a fixed string, not a lookup, so the id depends only on the IMEI,
        // manufacturer and model; while the switch is on, the IMEI part is empty.
        StringBuilder deviceId = new StringBuilder(getIMEI(context))
                .append('_')
                .append("02:00:00:00:00:00")
                .append('_')
                .append(PrivacyHook.getManufacture())
                .append('_')
                .append(PrivacyHook.getDeviceModel());
        String deviceIdStr = MD5.hexdigest(deviceId.toString());
        // Keeps the 16 middle hex characters, indexes 8 to 23, of a 32-character digest; a shorter
        // digest gives an empty id.
        if (deviceIdStr.length() >= 32) {
            deviceIdStr = deviceIdStr.substring(8, 24);
        } else {
            deviceIdStr = "";
        }
        return deviceIdStr;
    }



    /**
     * 获取id唯一标志的方法
     */
    public static String getNewDeviceId(Context context) {
        // The random UUID is used only when the IMEI is empty and the switch is on, so ids from
        // that branch change on every call. With the switch off, the Android ID is used instead,
        // and a non-empty IMEI adds neither. The digest is then cut the same way as in
        // getDefaultDeviceId.
        String imei = getIMEI(context);
        StringBuilder deviceId = new StringBuilder(imei);
        String uuid = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(imei)) {
            if (isPrivateParamForbidden) {//私有参数获取开关 true-不获取
                deviceId.append(uuid);
            } else {
                deviceId.append(getAndroidID(context));
            }
        }

        // While the switch is on, getWlanMacAddress returns its fixed string; otherwise it may
        // return null, which StringBuilder appends as the text "null".
        deviceId.append('_').append(getWlanMacAddress()).append('_').append(PrivacyHook.getManufacture()).append('_')
                .append(PrivacyHook.getDeviceModel());
        String id = MD5.hexdigest(deviceId.toString());
        if (id.length() >= 32) {
            id = id.substring(8, 24);
        } else {
            id = "";
        }
        return id;
    }

    public static String getAndroidID(Context applicationContext) {
        return PrivacyHook.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI(Context context) {
        if (isPrivateParamForbidden) {//私有参数获取开关 true-不获取
            return "";
        }

        try {
            // A lookup happens only while the cache is null and READ_PHONE_STATE is granted. Once
            // an empty value is cached here, it is not looked up again in this process.
            if (imei == null) {
                PackageManager pm = context.getPackageManager();
                int permission = pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = PrivacyHook.getDeviceId(tm);
                }
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
            return imei;
        } catch (Exception e) {
            // An exception thrown by the telephony call leaves the cache null, so the next call
            // tries again.
            return "";
        }

    }


    /**
     * Walks every interface, turns each non-empty hardware address into lowercase hex pairs
     * separated by colons, and keeps the one from the interface named wlan0. Returns null if there
     * is no such interface or the enumeration throws.
     */
    public static String getWlanMacAddress() {
        if (isPrivateParamForbidden) {//私有参数获取开关 true-不获取
            return "02:00:00:00:00:00";
        }
        String mac = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                byte[] address = PrivacyHook.getHardwareAddress(nif);
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address)
                    sb.append(String.format("%02x:", b));
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);
                String currentmac = sb.toString();
                String name = nif.getName();
                if (name.equals("wlan0")) {
                    mac = currentmac;
                }
            }
        } catch (Exception e) {

        }
        return mac;
    }

    /**
     * Reads the Wi-Fi connection info first and falls back to getMacAddressL9 only when that read
     * throws.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = null;
        try {
            WifiInfo wifiInfo = PrivacyHook.getConnectionInfo(wifiManager);
            if (wifiInfo != null) {
                macAddress = PrivacyHook.getMacAddress(wifiInfo);
            }
        } catch (Exception wie) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                macAddress = getMacAddressL9();
        }

        return macAddress;
    }

    public static String getMacAddressL9() {
        String macSerial = "";
        try {
            // Stays empty while the switch is on, so byte2hex then returns "".
            byte[] mac = new byte[0];
            NetworkInterface localNetworkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(LogUtils
                    .getLocalIpAddress()));
            if (!isPrivateParamForbidden) {//私有参数获取开关 true-不获取
                mac = PrivacyHook.getHardwareAddress(localNetworkInterface);
            }
            macSerial = byte2hex(mac);
        } catch (Exception e) {
        }

        return macSerial;

    }

    /**
     * Masking with 0xFF turns negative bytes into 0..255, and single digits get a leading zero:
     * {0x0A, -1} becomes "0aff", with no separators, unlike getWlanMacAddress.
     */
    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        for (byte h : b) {

            String temp = Integer.toHexString(h & 0XFF);
            if (temp.length() == 1) {

                sb.append("0").append(temp);
            } else {

                sb.append(temp);
            }
        }

        return sb.toString();
    }

    /**
     * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6, or
     * null if there is none or an error occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = PrivacyHook.getInetAddresses(intf); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取应用的版本号
     */
    public static String getAppVersion(Context context) {
        // Cached after the first successful lookup; a null context skips the lookup and leads to
        // "unknown".
        if (appVersion == null && context != null) {
            try {
                if (context.getPackageManager() != null) {
                    appVersion = PrivacyHook.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
                }
            } catch (final PackageManager.NameNotFoundException e) {
            }
        }

        if (TextUtils.isEmpty(appVersion)) {
            return "unknown";
        }

        return appVersion;
    }

    /**
     * 获取OS版本
     */
    public static String getOsVersion() {
        if (osVersion == null) {
            osVersion = PrivacyHook.getOsVersion();
        }
        return osVersion;
    }

    public static String getOs() {
        return "Android " + getOsVersion();
    }

    /**
     * 获取分辨率，长边在前
     */
    public static String getScreenResolution(Activity activity) {
        // The swap puts the longer side first, so a 1080x2340 portrait screen and its landscape
        // form both give "2340_1080".
        if (screenResolution == null) {

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = 0;
            int height = 0;
            if (dm.widthPixels < dm.heightPixels) {
                width = dm.heightPixels;
                height = dm.widthPixels;
            } else {
                width = dm.widthPixels;
                height = dm.heightPixels;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(width).append("_").append(height);
            screenResolution = builder.toString();
        }
        return screenResolution;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel(boolean isSpace) {
        if (deviceModel == null) {
            deviceModel = PrivacyHook.getDeviceModel();
        }
        // With isSpace set, spaces become underscores, so "A B 1" gives "A_B_1". This branch
        // returns before the empty check, so an empty model comes back as "" and not as "unknown".
        if (isSpace && deviceModel != null) {
            return deviceModel.replaceAll(" ", "_");
        }

        if (TextUtils.isEmpty(deviceModel)) {
            return "unknown";
        }

        return deviceModel;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;

        if (cm != null)
            info = PrivacyHook.getActiveNetworkInfo(cm);
        return info;
    }

    /**
     * 获得正在使用的网络类型
     *
     * @return no:无网络;wifi:WIFI网络;2G:2G网络;3G:3G网络;4G:4G网络;5G:5G网络
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {
            int type = info.getType();
            int subType = info.getSubtype();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // The subtype decides the mobile generation: NR gives 5G, LTE gives 4G, the listed
                // UMTS, HSPA, EVDO, eHRPD and 1xRTT types give 3G, and every other subtype,
                // including unknown, falls to 2G.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "3G";
                    default:
                        return "2G";
                }
            }
        }
        // Also returned when the active network is neither Wi-Fi nor mobile.
        return "no";
    }

    /**
     * 获取运营商名称
     */
    public static String getMobileCarrierName(Context context) {

        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "unknown";
        }
        int type = info.getType();

        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }

        String carrierName = "unknown";

        try {
            String operators[] = {"中国移动", "中国联通", "中国电信"};
            String imsi_mnc = null;
            int xindex = -1;
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi_mnc = PrivacyHook.getSubscriberId(telephonyManager);
            // The subscriber id prefix is checked first; the SIM operator code is compared only
            // when no prefix matched, and it accepts one extra code for index 0.
            if (imsi_mnc != null) {
                if (imsi_mnc.startsWith("46000") || imsi_mnc.startsWith("46002")) {
                    xindex = 0;
                } else if (imsi_mnc.startsWith("46001")) {
                    xindex = 1;
                } else if (imsi_mnc.startsWith("46003")) {
                    xindex = 2;
                }
            }

            String simOperator = PrivacyHook.getSimOperator(telephonyManager);
            if (xindex < 0 && simOperator != null) {
                if (simOperator.equals("46000") || simOperator.equals("46002")
                        || simOperator.equals("46007")) {
                    xindex = 0;
                } else if (simOperator.equals("46001")) {
                    xindex = 1;
                } else if (simOperator.equals("46003")) {
                    xindex = 2;
                }
            }
            // Codes that match nothing fall back to the SIM operator name reported by the system.
            // An exception, such as a SecurityException without phone permission, leaves
            // "unknown".
            if (xindex < 0 || xindex >= operators.length) {
                carrierName = telephonyManager.getSimOperatorName();
            } else {
                carrierName = operators[xindex];
            }

        } catch (Exception e) {

        }
        return carrierName;

    }

    /**
     * 判断当前的网络是否已连接
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = PrivacyHook.getActiveNetworkInfo(connectivityManager);
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 获取应用的版本名称
     */
    public String getVersionName(Context context) {
        String appVersion = null;
        try {
            appVersion = PrivacyHook.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }


    /**
     * 获取应用包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }



    /**
     * 获取设备制造商
     */
    public static String getDeviceManufacturer() {
        return PrivacyHook.getManufacture();
    }

    /**
     * 获取Android SDK VERSION
     */
    public static int getAndroidSDKVersion() {
        int DeviceSdkVersion = 0;
        try {
            // Parses the string SDK field; a non-numeric value gives 0.
            DeviceSdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException exception) {
            DeviceSdkVersion = 0;
        }
        return DeviceSdkVersion;
    }

    /**
     * 返回终端平台信息,格式为"新浪财经 版本号"
     */
    public static String getTerminalPlatform(Context context) {
        return "新浪财经 " + getAppVersion(context);
    }

    /**
     * 获取Android Imsi号
     */
    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return PrivacyHook.getSubscriberId(telephonyManager);
    }

    public static String getIPAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = PrivacyHook.getActiveNetworkInfo(connectivityManager);
        // Returns null when there is no connected network or its type is neither mobile nor Wi-Fi;
        // on mobile it returns the first non-loopback IPv4 address.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = PrivacyHook.getInetAddresses(intf); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = PrivacyHook.getConnectionInfo(wifiManager);
                int ipAddress = PrivacyHook.getIpAddress(wifiInfo);
                return intIP2StringIP(ipAddress);
            }
        }
        return null;
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public static String getChannelId() {
        return channelId;
    }



}
