/*
 * Declares the device, network, package and process queries whose calls are routed through one
 * adapter instead of being made directly on Android system objects. Most methods take the system
 * object as their first parameter and the original call's arguments after it, so an implementation
 * can answer each call in its own way. The methods that take no object stand for static or global
 * lookups such as OS version, serial or local DNS. Two invoke methods mirror Method.invoke for
 * reflective calls, and HookUtil supplies the tests that pick out reflective calls of interest.
 */
package com.sina.heimao.hook;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 方法属性适配
 */
public interface IMethodAdapter {

    /**
     * Same arguments and checked exception as PackageManager.getApplicationInfo, so a caller can
     * swap one for the other without changing its error handling.
     */
    ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException;

    CellLocation getCellLocation(TelephonyManager telephonyManager);

    String getNetworkOperator(TelephonyManager telephonyManager);

    String getNetworkOperatorName(TelephonyManager telephonyManager);

    /**
     * Like getApplicationInfo above, it keeps PackageManager's NameNotFoundException so a missing
     * package still surfaces as it would on the direct call.
     */
    PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException;

    List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags);

    List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags);

    /**
     * Takes the ContentResolver and the settings key name, matching the arguments of a
     * secure-settings string lookup.
     */
    String getAndroidId(ContentResolver contentResolver, String name);

    /**
     * Mirrors ContentResolver.query argument for argument, with the resolver first.
     */
    Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    File getExternalStorageDirectory();

    String getExternalStorageState();

    NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager);

    /**
     * WifiInfo queries take the info object itself, so HookUtil.buildWifiInfoObj can supply a
     * blank instance when one is needed.
     */
    String getMacAddress(WifiInfo wifiInfo);

    /**
     * Returns an int, like WifiInfo.getIpAddress, which packs an IPv4 address into the integer.
     */
    int getIpAddress(WifiInfo wifiInfo);

    String getSSID(WifiInfo wifiInfo);

    String getBSSID(WifiInfo wifiInfo);

    String getExtraInfo(NetworkInfo networkInfo);

    Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface);

    /**
     * Keeps the SocketException declared by NetworkInterface.getHardwareAddress.
     */
    byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException;

    String getImei(TelephonyManager telephonyManager);

    String getDeviceId(TelephonyManager telephonyManager);

    /**
     * Takes no receiver because no single system object is asked for this value.
     */
    String getLocalDns();

    String getOsVersion();

    String getManufacture();

    String getDeviceModel();

    String getSerial();

    String getRadioVersion();

    String getSimSerialNumber(TelephonyManager telephonyManager);

    /**
     * Shaped like Method.invoke: receiver first, then arguments, with the same three exceptions.
     * The HookUtil predicates (isXiaoMiGetOAID, isReflectBuildGetSerial, isReflectGetDeviceId)
     * take this same method, receiver and args triple.
     */
    Object invoke(Method method, Object receiver, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;

    /**
     * Mirrors Context.bindService. The Intent here is the kind HookUtil.isOAIDIntent inspects.
     */
    boolean bindService(Context context, Intent service, ServiceConnection conn, int flags);

    String getAddress(BluetoothAdapter bluetoothAdapter);

    /**
     * Kept apart from invoke for the reflective load call that HookUtil.isGeTuiSdkLoader
     * recognises, where the receiver is a Class object.
     */
    Object invokeGeTuiSdkLoaderLoad(Method method, Object receiver, Object... args) throws InvocationTargetException, IllegalAccessException;

    WifiInfo getConnectionInfo(WifiManager wifiManager);

    /**
     * The two exec overloads match Runtime.exec for a single command line and for a pre-split
     * argument array, and both keep its IOException.
     */
    Process exec(Runtime runtime, String command) throws IOException;

    Process exec(Runtime runtime, String[] commandArray) throws IOException;

    String getSubscriberId(TelephonyManager telephonyManager);

    String getMeid(TelephonyManager telephonyManager);

    String getSimOperator(TelephonyManager telephonyManager);

    String getNetworkCountryIso(TelephonyManager telephonyManager);

    int getPhoneType(TelephonyManager telephonyManager);

    boolean isVoiceCapable(TelephonyManager telephonyManager);

    int getSimState(TelephonyManager telephonyManager);

    List<Sensor> getSensorList(SensorManager sensorManager, int type);

    /**
     * maxNum is passed through as the caller's cap on how many tasks are listed.
     */
    List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum);

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager);

    List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager);

    ClipData getPrimaryClip(ClipboardManager clipboardManager);
}
