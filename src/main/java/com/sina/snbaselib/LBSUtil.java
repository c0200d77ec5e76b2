/*
 * Wraps the AMap location SDK. The constructor builds a client on the application context, applies
 * a fixed option set, registers the listener and starts continuous updates right away. Each
 * callback with error code 0 stores latitude and longitude in fields that the two getters read, so
 * both return 0.0 until a successful fix has arrived. A failed callback leaves the last good
 * coordinates in place and logs the error details. stop() halts updates, and this class never
 * restarts them.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LBSUtil {

    /**
     * Holds the last successful fix. The listener callback writes it and the getters read it; it
     * stays 0.0 until a callback reports error code 0.
     */
    double mLatitude = 0.0;
    double mLongitude = 0.0;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明LocationClientOption对象
    public AMapLocationClientOption locationOption = null;
    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            StringBuffer sb = new StringBuffer();
            //errCode等于0代表定位成功，其他的为定位失败
            if(aMapLocation.getErrorCode() == 0){

                mLatitude = aMapLocation.getLatitude();
                mLongitude = aMapLocation.getLongitude();

            }else {
                sb.append("定位失败" + "\n");
                sb.append("错误码:" + aMapLocation.getErrorCode() + "\n");
                sb.append("错误信息:" + aMapLocation.getErrorInfo() + "\n");
                sb.append("错误描述:" + aMapLocation.getLocationDetail() + "\n");
            }
            Log.e("LBSUtil", sb.toString());
        }
    };

    /**
     * Any Throwable from creating or starting the client, checked ones included, reaches the
     * caller unchanged through sneakyThrow, so the constructor needs no throws clause.
     */
    public LBSUtil(Context context) {
        try {
            //初始化客户端
            locationClient = new AMapLocationClient(context.getApplicationContext());
            //设置定位参数
            locationOption = getDefaultOption();
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
            //启动定位
            locationClient.startLocation();
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends here.
            throw sneakyThrow(throwable);
        }
    }

    /**
     *
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption(){
        // Sets up continuous high-accuracy updates every 2000 ms, with a 30000 ms network timeout
        // and address lookup. setLocationProtocol is a static call, so HTTP applies to the whole
        // class and not just to this option object.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setGpsFirst(false);
        //可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setHttpTimeOut(30000);
        //可选，设置定位间隔。默认为2秒
        mOption.setInterval(2000);
        //可选，设置是否返回逆地理地址信息。默认是true
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位。默认是false
        mOption.setOnceLocation(false);
        //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        mOption.setOnceLocationLatest(false);
        //可选，设置网络请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器。默认是false
        mOption.setSensorEnable(false);
        //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setWifiScan(true);
        //可选，设置是否使用缓存定位，默认为true
        mOption.setLocationCacheEnable(true);
        //可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    /**
     * Only stops updates; the getters keep returning the last stored coordinates afterwards.
     */
    public void stop() {
        //停止定位
        locationClient.stopLocation();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    // 将受检异常原样抛出，无需在构造方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable propagates as is.
        throw (T) thrown;
    }
}
