/*
 * Static facade that app code calls in place of platform APIs that can expose user or device data.
 * Each method forwards its arguments unchanged to the adapter in sMethodAdapter, which starts as
 * an InterceptMethodAdapter and can be replaced with setMethodAdapter. Whether a call returns real
 * or blank values therefore depends on the installed adapter and, for the default one, on its
 * intercept flag, not on anything in this class.
 */
package com.sina.heimao.hook;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 隐私接口的统一入口：各处通过这里调用系统接口，转给 setMethodAdapter 设置的适配器
 * （PrivacyHookUtil.init 之前是一个普通的 InterceptMethodAdapter）。
 */
public class PrivacyHook {

    /**
     * Non-null from class load, so forwarding works even if setMethodAdapter is never called.
     */
    private static IMethodAdapter sMethodAdapter = new InterceptMethodAdapter();

    /**
     * Replaces the adapter for every later call; passing null makes each forwarding method throw
     * NullPointerException.
     */
    public static void setMethodAdapter(IMethodAdapter methodAdapter) {
        sMethodAdapter = methodAdapter;
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return sMethodAdapter.getPackageInfo(packageManager, packageName, flags);
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        return sMethodAdapter.getInstalledPackages(packageManager, flags);
    }

    /**
     * Forwards to getAndroidId with whatever setting name is given, so while intercepting any
     * Settings.Secure key read through this path comes back blank.
     */
    public static String getString(ContentResolver contentResolver, String name) {
        return sMethodAdapter.getAndroidId(contentResolver, name);
    }

    public static File getExternalStorageDirectory() {
        return sMethodAdapter.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return sMethodAdapter.getExternalStorageState();
    }

    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
        return sMethodAdapter.getActiveNetworkInfo(connectivityManager);
    }

    /**
     * While the default adapter intercepts, the returned WifiInfo comes from HookUtil rather than
     * from WifiManager.
     */
    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        return sMethodAdapter.getConnectionInfo(wifiManager);
    }

    public static String getMacAddress(WifiInfo wifiInfo) {
        return sMethodAdapter.getMacAddress(wifiInfo);
    }

    public static int getIpAddress(WifiInfo wifiInfo) {
        return sMethodAdapter.getIpAddress(wifiInfo);
    }

    public static String getSSID(WifiInfo wifiInfo) {
        return sMethodAdapter.getSSID(wifiInfo);
    }

    public static String getBSSID(WifiInfo wifiInfo) {
        return sMethodAdapter.getBSSID(wifiInfo);
    }

    public static Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
        return sMethodAdapter.getInetAddresses(networkInterface);
    }

    public static byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        return sMethodAdapter.getHardwareAddress(networkInterface);
    }

    /**
     * The default adapter returns an empty string here while intercepting.
     */
    public static String getDeviceId(TelephonyManager telephonyManager) {
        return sMethodAdapter.getDeviceId(telephonyManager);
    }

    public static String getSubscriberId(TelephonyManager telephonyManager) {
        return sMethodAdapter.getSubscriberId(telephonyManager);
    }

    public static String getSimOperator(TelephonyManager telephonyManager) {
        return sMethodAdapter.getSimOperator(telephonyManager);
    }

    public static String getNetworkOperator(TelephonyManager telephonyManager) {
        return sMethodAdapter.getNetworkOperator(telephonyManager);
    }

    public static String getNetworkOperatorName(TelephonyManager telephonyManager) {
        return sMethodAdapter.getNetworkOperatorName(telephonyManager);
    }

    public static CellLocation getCellLocation(TelephonyManager telephonyManager) {
        return sMethodAdapter.getCellLocation(telephonyManager);
    }

    public static List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
        return sMethodAdapter.getAllCellInfo(telephonyManager);
    }

    /**
     * DNS, OS version, manufacturer and model come back real from the default adapter in both
     * modes.
     */
    public static String getLocalDns() {
        return sMethodAdapter.getLocalDns();
    }

    public static String getOsVersion() {
        return sMethodAdapter.getOsVersion();
    }

    public static String getManufacture() {
        return sMethodAdapter.getManufacture();
    }

    public static String getDeviceModel() {
        return sMethodAdapter.getDeviceModel();
    }

    /**
     * Blank while the default adapter intercepts, whatever the API level.
     */
    public static String getSerial() {
        return sMethodAdapter.getSerial();
    }

    public static String getAddress(BluetoothAdapter bluetoothAdapter) {
        return sMethodAdapter.getAddress(bluetoothAdapter);
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        return sMethodAdapter.getRunningTasks(activityManager, maxNum);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        return sMethodAdapter.getRunningAppProcesses(activityManager);
    }

    /**
     * Passed through by the default adapter in both modes; only the single-string exec form is
     * forwarded here.
     */
    public static Process exec(Runtime runtime, String command) throws IOException {
        return sMethodAdapter.exec(runtime, command);
    }
}
