/*
 * Exposes device location to JavaScript through the AMap location client. initLocation builds a
 * one-shot, high-accuracy client and stores it in a static field; getLocation then registers a
 * listener on it and starts it, or, without fine-location permission, replies with code 2 and asks
 * for it, or reports code 0. openLocation opens this app's system settings page, and cleanLocation
 * stops and destroys the shared client. initLocation must run before getLocation or cleanLocation,
 * since mLocationClient is assigned only there.
 */
package com.sina.heimao.zcmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sina.heimao.WXApplication;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXLocation extends WXModule {
    /**
     * Static, so the client built through one module instance is the one later instances start and
     * destroy.
     */
    public static AMapLocationClient mLocationClient;
    public static JSCallback locCallback;
    public AMapLocationClientOption mLocationOption = null;

    @JSMethod(uiThread = true)
    public void openLocation() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Android 2.3 and later the standard app-details settings action is used; older
        // releases name the settings component directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mWXSDKInstance.getContext().getPackageName());
        }
        mWXSDKInstance.getContext().startActivity(intent);
    }


    /**
     * 初始化定位
     */
    @JSMethod(uiThread = true)
    public void initLocation() {
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode asks the client for a single fix per startLocation.
        mLocationOption.setOnceLocation(true);
        try {
            mLocationClient = new AMapLocationClient(WXApplication.getAppContext());
            mLocationClient.setLocationOption(mLocationOption);
        } catch (Exception e) {
            // Any exception from building the client is rethrown unchecked rather than swallowed.
            throw new RuntimeException(e);
        }
    }

    @JSMethod(uiThread = true)
    public void getLocation(JSCallback jsCallback) {
        locCallback = jsCallback;
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A fresh listener per call sends each fix to that call's callback, replacing any
            // earlier listener on the shared client.
            AMapLocationListener mLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (null != aMapLocation) {
                        // Error code 0 sends code 1 with province, city, district, citycode and
                        // adcode; any other error code sends code 0 with the SDK's error text, and
                        // a null location sends nothing.
                        if (aMapLocation.getErrorCode() == 0) {
                            //解析定位结果

                            Map<String, Object> data = new HashMap<>();
                            data.put("code", 1);
                            data.put("province", aMapLocation.getProvince());
                            data.put("city", aMapLocation.getCity());
                            data.put("district", aMapLocation.getDistrict());
                            data.put("citycode", aMapLocation.getCityCode());
                            data.put("adcode", aMapLocation.getAdCode());
                            jsCallback.invoke(data);
                        } else {
                            Map<String, Object> data = new HashMap<>();
                            data.put("code", 0);
                            data.put("description", aMapLocation.getErrorInfo());
                            jsCallback.invoke(data);
                        }
                    }
                }
            };
            mLocationClient.setLocationListener(mLocationListener);
            //启动定位
            mLocationClient.startLocation();
        } else {

            // Defaults to true, so the first request without permission counts as first use, and
            // the flag is then cleared for good.
            boolean isFirstGetLocation = SharedPreferenceUtil.getBooleanPref(mWXSDKInstance.getContext(), "isFirstGetLocation", true);
            Map<String, Object> data = new HashMap<>();
            data.put("code", 2);
            if (isFirstGetLocation) {
                SharedPreferenceUtil.setBooleanPref(mWXSDKInstance.getContext(), "isFirstGetLocation", false);
                // Code 2 goes out with keep-alive before the prompt, leaving the callback open.
                jsCallback.invokeAndKeepAlive(data);
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 20);
            } else {
                // After first use, the prompt is shown again only while the system reports a
                // rationale applies; otherwise code 0 with errorCode "2" and description
                // "Authorization" ends the call.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    jsCallback.invokeAndKeepAlive(data);
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 20);
                } else {
                    Map<String, Object> data2 = new HashMap<>();
                    data2.put("code", 0);
                    data2.put("errorCode", "2");
                    data2.put("description", "Authorization");
                    jsCallback.invoke(data2);

                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public static void cleanLocation() {
        // After onDestroy, initLocation builds a new client for later use.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
}
