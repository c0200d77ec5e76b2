/*
 * Produces the device identifiers this library reports, in two generations. The first is a hash of
 * IMEI, Wi-Fi MAC, manufacturer and model, read from one of two preference keys or computed and
 * stored. The second is stored under its own key. When first created, it copies the
 * first-generation value if that value is not a known placeholder hash; otherwise it hashes
 * several hardware identifiers. Values are cached in static fields, and the read-or-create steps
 * lock on the class so that concurrent first calls persist one value. getTheOnlyIdentity can
 * instead return a random id read from preferences when a preference flag enables it.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.snbaselib.base.MD5;

import java.lang.reflect.Field;
import java.util.UUID;

public class TokenUtil {
    public static final String PREFERENCES_NAME = "sina_push_spns_pref";
    private static final String ANDROID_CRASH_ADD_PAGE_MSG_KEY="android_crash_add_page_msg";
    private static final String USE_RANDOM_DEVICE_SP_KEY="use_random_device_sp";

    private static final String KEY_DEVICE_SERIAL = "key.device.serial";
    /**
     * volatile so that the unlocked first check in getDeviceSerialV1 sees a value published inside
     * the lock.
     */
    private static volatile String sDeviceIdV1;

    private static final String KEY_DEVICE_SERIAL_DUP = "key.device.serial.dup";
    private static final String KEY_DEVICE_SERIAL_2 = "key.device.serial_2";

    private static volatile String device_serial_2 = null;

    private static final String RANDOM_DEVICE_ID_SP = "random_device_id_sp";
    /**
     * Null until the flag is first read; after that, the preference is not read again in this
     * process.
     */
    private static Boolean sUseLocalRandomDeviceId = null;
    private static String sTheOnlyIdentity = "";
    private static String sTheOnlyIdentityV1 = "";
    private static String deviceId = null;

    /**
     * An empty cache is retried on the next call, so a failed lookup is attempted again rather
     * than staying stuck at the empty string.
     */
    public static String getTheOnlyIdentityV1() {
        if (!SNTextUtils.isEmptyOrBlank(sTheOnlyIdentityV1)) {
            return sTheOnlyIdentityV1;
        }
        sTheOnlyIdentityV1 = getDeviceSerialV1();
        if (sTheOnlyIdentityV1 == null) {
            sTheOnlyIdentityV1 = "";
        }
        Log.d("BASE", "device id v1: " + sTheOnlyIdentityV1);
        return sTheOnlyIdentityV1;
    }

    public static String getTheOnlyIdentity() {
        String randomDeviceId = null;
        // A stored random id wins when the flag is on. An empty or blank one falls through to the
        // second-generation id, as happens when the flag is off.
        if (canUseCustomRandomDeviceId()) {
            randomDeviceId = getRandomDeviceId();
            //降级策略，防止获取为null，创建失败。
            if (SNTextUtils.isEmptyOrBlank(randomDeviceId)) {
                randomDeviceId = getTheOnlyIdentityV2();
            }
        } else {
            randomDeviceId = getTheOnlyIdentityV2();
        }
        return randomDeviceId;
    }

    private static String getTheOnlyIdentityV2() {
        if (!SNTextUtils.isEmptyOrBlank(sTheOnlyIdentity)) {
            return sTheOnlyIdentity;
        }
        sTheOnlyIdentity = getDeviceSerialV2();
        if (sTheOnlyIdentity == null) {
            sTheOnlyIdentity = "";
        }
        Log.d("BASE", "deviceid: " + sTheOnlyIdentity);
        return sTheOnlyIdentity;
    }

    private static String getDeviceSerialV1() {

        if (!TextUtils.isEmpty(sDeviceIdV1)) {
            return sDeviceIdV1;
        }
        // Double-checked lock: repeating the check inside keeps two threads that both saw an empty
        // value from generating and storing two ids.
        synchronized (TokenUtil.class) {

            if (!TextUtils.isEmpty(sDeviceIdV1)) {
                return sDeviceIdV1;
            }
            //先从v1 存储中读取
            sDeviceIdV1 = SharedPreferenceUtils.getString(PREFERENCES_NAME, KEY_DEVICE_SERIAL, null);
            if (!TextUtils.isEmpty(sDeviceIdV1)) {
                //读取成功直接返回。不继续向下读取/生成。
                return sDeviceIdV1;
            }

            //然后从v1 dup存储中读取
            sDeviceIdV1 = SharedPreferenceUtils.getString(PREFERENCES_NAME, KEY_DEVICE_SERIAL_DUP, null);
            if (!TextUtils.isEmpty(sDeviceIdV1)) {
                return sDeviceIdV1;
            }
            //如果前面都读取失败，则重新生成
            sDeviceIdV1 = getDeviceSerial();
            // 保存到v1 dup存储中
            SharedPreferenceUtils.putString(PREFERENCES_NAME, KEY_DEVICE_SERIAL_DUP, sDeviceIdV1);
        }
        return sDeviceIdV1;
    }

    private static String getDeviceSerialV2() {

        if (!TextUtils.isEmpty(device_serial_2)) {
            return device_serial_2;
        }
        synchronized (TokenUtil.class) {

            if (!TextUtils.isEmpty(device_serial_2)) {
                return device_serial_2;
            }

            //先从v2 存储中读取
            device_serial_2 = SharedPreferenceUtils.getString(PREFERENCES_NAME, KEY_DEVICE_SERIAL_2, null);
            if (!TextUtils.isEmpty(device_serial_2)) {
                //读取成功直接返回。不继续向下读取/生成。
                return device_serial_2;
            }
            //如果为第一次获取did2，通过did1进行跟随

            //尝试读取didV1
            String dVaule = getDeviceSerialV1();
            if (TextUtils.isEmpty(dVaule) || !isV1DidValid(dVaule)) {
                //如果读取存储失败或值无效，则重新计算didV1
                dVaule = getDeviceSerial();
            }
            //如果V1的值有效，则赋值给DidV2，否则重新生成
            if (isV1DidValid(dVaule)) {
                device_serial_2 = dVaule;
            } else {
                //生成didv2
                device_serial_2 = createDeviceIdV2();
            }
            // The chosen value is persisted, so later runs take the early return and keep the same
            // v2 id.
            SharedPreferenceUtils.putString(PREFERENCES_NAME, KEY_DEVICE_SERIAL_2, device_serial_2);
        }
        return device_serial_2;
    }

    /**
     * 判断给定的 v1 格式的 Did 是否为有效。
     */
    public static boolean isV1DidValid(String did) {

        if (TextUtils.isEmpty(did)) {

            return false;
        }

        try {

            boolean result = isInvalidV1Md5Did(did);

            // An exception while hashing the placeholder combinations counts as invalid, so a did
            // is treated as valid only when every comparison completes without a match.
            return !result;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    private static String getRandomDeviceId() {
        return SharedPreferenceUtils.getString(ANDROID_CRASH_ADD_PAGE_MSG_KEY, RANDOM_DEVICE_ID_SP, null);
    }

    private static boolean canUseCustomRandomDeviceId() {
        Boolean isCanUseRandomDeviceSp = isUseCustomRandomDeviceId();
        if (isCanUseRandomDeviceSp != null) {
            return isCanUseRandomDeviceSp;
        }
        return false;
    }

    private static Boolean isUseCustomRandomDeviceId() {
        if (sUseLocalRandomDeviceId == null) {
            // Read from a preference file named by ANDROID_CRASH_ADD_PAGE_MSG_KEY; a missing flag
            // reads as false.
            sUseLocalRandomDeviceId = SharedPreferenceUtils.getBoolean(ANDROID_CRASH_ADD_PAGE_MSG_KEY, USE_RANDOM_DEVICE_SP_KEY, false);
        }
        return sUseLocalRandomDeviceId;
    }


    private static String getDeviceSerial() {

        try {

            String imei = DeviceUtil.getImei();
            // Any failure here, such as a missing context or system service, returns null instead
            // of throwing.
            WifiInfo mWifiInfo = PrivacyHook.getConnectionInfo((WifiManager) SNBaseLibManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            String macAddress = PrivacyHook.getMacAddress(mWifiInfo);
            return getMd5FromFpV1(imei, macAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断一个did是否为无效的did。
     *
     * @param did 设备的md5 did
     */
    public static boolean isInvalidV1Md5Did(String did) {
        // Rebuilds the hash for each pairing of a listed IMEI and MAC with this device's
        // manufacturer and model. For example, 3 IMEIs and 4 MACs give 12 hashes to compare.
        for (String imei : DeviceUtil.INVALID_IMEI_LIST) {
            for (String mac : DeviceUtil.INVALID_MAC_MAP) {
                if (did.equals(getMd5FromFpV1(imei, mac))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getMd5FromFpV1(String imei, String mac) {
        // The fields are joined with underscores in a fixed order, so the same four inputs always
        // give the same hash, which is what lets placeholder hashes be recomputed for comparison.
        String result = imei + "_" + mac + "_" + PrivacyHook.getManufacture() + "_" + PrivacyHook.getDeviceModel();
        return MD5.hexdigest16(result);
    }

    /**
     * 生成did v2
     */
    public static String createDeviceIdV2() {

        // Computed once per process and reused afterwards; the caller in this class runs it under
        // the class lock.
        if(deviceId == null){

            String serialNo = DeviceUtil.getSerialInternal();
            String androidId = DeviceUtil.getAndroidId();
            String mac = DeviceUtil.getMac();
            String imei = DeviceUtil.getImei();

            String uuid = "";

            // A random UUID is mixed in only when all four identifiers are invalid, so such a
            // device still gets a distinct value. Because the result is stored under the v2 key,
            // it stays fixed after that.
            if (DeviceUtil.isInvalidImei(imei)
                    && DeviceUtil.isInvalidMac(mac)
                    && DeviceUtil.isInvalidSerial(serialNo)
                    && DeviceUtil.isInvalidAndroidId(androidId)){

                uuid = UUID.randomUUID().toString();
            }

            String model = DeviceUtil.getModel();

            // The seven fields are joined with -|- in a fixed order, so an empty uuid leaves an
            // empty field between two separators before hashing.
            deviceId = serialNo + "-|-" + androidId + "-|-" + mac + "-|-" + imei + "-|-" + uuid + "-|-" + DeviceUtil.getMANUFACTURER() + "-|-" + model;

            if (!TextUtils.isEmpty(deviceId)) {

                deviceId= MD5.hexdigest16(deviceId);
            }
        }

        return deviceId;
    }

    private static String getsSerial() {

        String serial = "";
        try {

            Class<?> c = Class.forName("android.os.Build");
            Field field = c.getField("SERIAL");
            Object serialObj = field.get(null);
            serial = serialObj.toString();
        } catch (Throwable throwable) {
        }

        return serial;
    }
}
