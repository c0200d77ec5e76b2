/*
 * Default privacy method adapter that forwards each call to the real platform API. Identifying
 * calls, such as IMEI, serial, Wi-Fi and MAC addresses, installed apps, sensors, running tasks and
 * the clipboard, check the static intercept flag and, while it is true, return an empty string,
 * zero, null, an empty list or an empty enumeration instead. OS version, manufacturer, model,
 * storage, package info, connectivity state and process execution pass through in both modes.
 * Reflection and service binding are screened with HookUtil checks, so OAID, serial and device-id
 * lookups made that way are blanked as well.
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
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.sina.heimao.WXApplication;
import com.sina.heimao.hook.utils.HookUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * 隐私方法适配：默认调用系统接口；intercept 为 true（浏览模式，用户同意隐私协议前）时，
 * 能识别设备或用户的接口返回无害的值。
 */
public class InterceptMethodAdapter implements IMethodAdapter {

    /**
     * Read on every call rather than cached, so a change takes effect on the next call; it starts
     * false, so calls pass through until something sets it.
     */
    public static boolean intercept = false;

    @Override
    public ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Passed through even while intercepting; only the calls that list all installed packages
        // or applications are blanked.
        return packageManager.getApplicationInfo(packageName, flags);
    }

    @Override
    public CellLocation getCellLocation(TelephonyManager telephonyManager) {
        // Null while intercepting, so callers have to handle a missing location.
        return intercept ? null : telephonyManager.getCellLocation();
    }

    @Override
    public String getNetworkOperator(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getNetworkOperator();
    }

    @Override
    public String getNetworkOperatorName(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getNetworkOperatorName();
    }

    @Override
    public PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        // A fresh empty list on each call, so callers that add to it do not affect each other.
        return intercept ? new ArrayList<PackageInfo>() : packageManager.getInstalledPackages(flags);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        return intercept ? new ArrayList<ApplicationInfo>() : packageManager.getInstalledApplications(flags);
    }

    @Override
    public String getAndroidId(ContentResolver contentResolver, String name) {
        // Blank for any setting name while intercepting; otherwise whichever Settings.Secure key
        // is named gets read.
        return intercept ? "" : Settings.Secure.getString(contentResolver, name);
    }

    @Override
    public Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Content queries are passed through in both modes.
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
        // Passed through in both modes, unlike getExtraInfo below.
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public String getMacAddress(WifiInfo wifiInfo) {
        return intercept ? "" : wifiInfo.getMacAddress();
    }

    @Override
    public int getIpAddress(WifiInfo wifiInfo) {
        // Zero while intercepting, the int counterpart of the blank strings used elsewhere.
        return intercept ? 0 : wifiInfo.getIpAddress();
    }

    @Override
    public String getSSID(WifiInfo wifiInfo) {
        return intercept ? "" : wifiInfo.getSSID();
    }

    @Override
    public String getBSSID(WifiInfo wifiInfo) {
        return intercept ? "" : wifiInfo.getBSSID();
    }

    @Override
    public String getExtraInfo(NetworkInfo networkInfo) {
        return intercept ? "" : networkInfo.getExtraInfo();
    }

    @Override
    public Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
        // An empty enumeration instead of null lets callers loop without a null check.
        return intercept ? Collections.<InetAddress>emptyEnumeration() : networkInterface.getInetAddresses();
    }

    @Override
    public byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        // Null while intercepting, which the platform also returns when an interface has no
        // hardware address.
        return intercept ? null : networkInterface.getHardwareAddress();
    }

    @Override
    public String getImei(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getImei();
    }

    @Override
    public String getDeviceId(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getDeviceId();
    }

    @Override
    public String getLocalDns() {
        // 当前网络的第一个 DNS 服务器
        Context context = WXApplication.getAppContext();
        // Null before WXApplication.onCreate stores the context, so calls made that early get an
        // empty string.
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Not gated by intercept; the DNS address is read in both modes.
        LinkProperties properties = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        // Example: with two DNS servers only the first one's address is returned; with none, an
        // empty string.
        if (properties == null || properties.getDnsServers().isEmpty()) {
            return "";
        }
        return properties.getDnsServers().get(0).getHostAddress();
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getManufacture() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getSerial() {
        // Checked before the version branch so neither serial source is read while intercepting.
        if (intercept) {
            return "";
        }
        // From API 26 the serial is read through Build.getSerial; below that the static
        // Build.SERIAL field is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial();
        }
        return Build.SERIAL;
    }

    @Override
    public String getRadioVersion() {
        return Build.getRadioVersion();
    }

    @Override
    public String getSimSerialNumber(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getSimSerialNumber();
    }

    @Override
    public Object invoke(Method method, Object receiver, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Only reflective calls matching one of the three HookUtil patterns are blanked; every
        // other call goes through, and exceptions thrown by the target still surface as
        // InvocationTargetException.
        if (intercept && (HookUtil.isXiaoMiGetOAID(method, receiver, args)
                || HookUtil.isReflectBuildGetSerial(method, receiver, args)
                || HookUtil.isReflectGetDeviceId(method, receiver, args))) {
            // The blank result is an empty string for every matched pattern.
            return "";
        }
        return method.invoke(receiver, args);
    }

    @Override
    public boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
        // Refusing returns false, the result bindService gives when a service cannot be bound, so
        // callers take their normal failure path.
        if (intercept && HookUtil.isOAIDIntent(service)) {
            return false;
        }
        return context.bindService(service, conn, flags);
    }

    @Override
    public String getAddress(BluetoothAdapter bluetoothAdapter) {
        return intercept ? "" : bluetoothAdapter.getAddress();
    }

    @Override
    public Object invokeGeTuiSdkLoaderLoad(Method method, Object receiver, Object... args) throws InvocationTargetException, IllegalAccessException {
        if (intercept && HookUtil.isGeTuiSdkLoader(method, receiver, args)) {
            // Returns null without invoking the loader while intercepting.
            return null;
        }
        return method.invoke(receiver, args);
    }

    @Override
    public WifiInfo getConnectionInfo(WifiManager wifiManager) {
        // A WifiInfo built by HookUtil rather than null, so callers that read fields from it keep
        // working.
        return intercept ? HookUtil.buildWifiInfoObj() : wifiManager.getConnectionInfo();
    }

    @Override
    public Process exec(Runtime runtime, String command) throws IOException {
        // Process execution is never filtered; both exec forms go straight to Runtime.
        return runtime.exec(command);
    }

    @Override
    public Process exec(Runtime runtime, String[] commandArray) throws IOException {
        return runtime.exec(commandArray);
    }

    @Override
    public String getSubscriberId(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getSubscriberId();
    }

    @Override
    public String getMeid(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getMeid();
    }

    @Override
    public String getSimOperator(TelephonyManager telephonyManager) {
        return intercept ? "" : telephonyManager.getSimOperator();
    }

    @Override
    public String getNetworkCountryIso(TelephonyManager telephonyManager) {
        // Country, phone type, voice capability and SIM state pass through in both modes.
        return telephonyManager.getNetworkCountryIso();
    }

    @Override
    public int getPhoneType(TelephonyManager telephonyManager) {
        return telephonyManager.getPhoneType();
    }

    @Override
    public boolean isVoiceCapable(TelephonyManager telephonyManager) {
        return telephonyManager.isVoiceCapable();
    }

    @Override
    public int getSimState(TelephonyManager telephonyManager) {
        return telephonyManager.getSimState();
    }

    @Override
    public List<Sensor> getSensorList(SensorManager sensorManager, int type) {
        return intercept ? new ArrayList<Sensor>() : sensorManager.getSensorList(type);
    }

    @Override
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        // Empty while intercepting, whatever maxNum asks for.
        return intercept ? new ArrayList<ActivityManager.RunningTaskInfo>() : activityManager.getRunningTasks(maxNum);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        return intercept ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : activityManager.getRunningAppProcesses();
    }

    @Override
    public List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
        return intercept ? new ArrayList<CellInfo>() : telephonyManager.getAllCellInfo();
    }

    @Override
    public ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        // Null while intercepting; callers already face null, since getPrimaryClip returns it when
        // the clipboard is empty.
        return intercept ? null : clipboardManager.getPrimaryClip();
    }
}
