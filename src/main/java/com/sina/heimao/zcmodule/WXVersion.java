package com.sina.heimao.zcmodule;

import android.content.pm.PackageManager;

import com.sina.heimao.WXApplication;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.tool.ApkUpdateManager;
import com.sina.heimao.tool.LogUtils;
import com.sina.heimao.zcpush.MyReceiver;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * Weex module exposing the app version, device id and push client id to JS.
 */
public class WXVersion extends WXModule {

    /**
     * Holds at most one waiting callback from getDeviceAndCid; a later call overwrites it, and
     * MyReceiver answers it.
     */
    public static JSCallback getuicidcallback;

    @JSMethod(uiThread = true)
    public void getVersion(JSCallback callback){

        // The default is true, so the version stays withheld until the flag is stored as false.
        Boolean isForbidden = SharedPreferenceUtil.getBooleanPref(WXApplication.getAppContext(), "isPrivateParamForbidden", true);
        //true禁止
        if (isForbidden) {
            //默认值为true，禁止
            callback.invoke("forbidden");
        }else {
            String vn = "";
            try {
                // If the lookup fails, the callback still fires, with an empty string.
                vn = PrivacyHook.getPackageInfo(mWXSDKInstance.getContext().getPackageManager(), mWXSDKInstance.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                vn = "";
            }
            callback.invoke(vn);
        }
    }

    /**
     * 下载 url 处的更新包（通知栏显示进度），下载完后打开安装
     */
    @JSMethod(uiThread = true)
    public void upgrade(String url) {
        ApkUpdateManager.getInstance().upgrade(mWXSDKInstance.getContext(), url);
    }

    @JSMethod(uiThread = true)
    public void getDeviceId(JSCallback callback){
        //获取新的Android设备 Id
        String gaid = LogUtils.getNewDeviceId(WXApplication.getAppContext());

        callback.invoke(gaid);
    }

    @JSMethod(uiThread = true)
    public void getGetuiCid(JSCallback callback){

        callback.invoke(MyReceiver.geTuiCid);
    }

    /**
     * If no client id is known yet, the callback is parked in the static field, and
     * MyReceiver.onReceiveClientId answers it later. Both sides hold the WXVersion class lock, so
     * a client id can't arrive between the check and the parking.
     */
    @JSMethod(uiThread = true)
    public void getDeviceAndCid(JSCallback getuicidcallback){
      synchronized (WXVersion.class) {
        String geTuiCid = MyReceiver.geTuiCid;
        if (geTuiCid != "") {
            //正常执行
            //获取新的Android设备 Id
            String gaid = LogUtils.getNewDeviceId(WXApplication.getAppContext());
            // Format is "<deviceId>_and_<cid>", the same as in MyReceiver.
            getuicidcallback.invoke(gaid + "_and_" + geTuiCid);
        }else {
            //等待SDK回调
            WXVersion.getuicidcallback = getuicidcallback;
        }
      }
    }
}
