/*
 * Weex module that keeps the JS callback in a static field and asks the hosting Activity for
 * external storage read and write permission with request code 10. Answering the callback is left
 * to the activity's permission result handling.
 */
package com.sina.heimao.zcmodule;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 申请存储权限；结果由页面的 onRequestPermissionsResult（请求码 10）交给 permissioncallback
 */
public class WXPermission extends WXModule {
    public static final int REQUEST_STORAGE = 10;
    public static JSCallback permissioncallback;

    @JSMethod(uiThread = true)
    public void requestPermission(JSCallback callback) {
        // Static field: a second request made before the first result arrives replaces the earlier
        // callback, so only the latest caller is answered. The cast on the next line requires the
        // instance context to be an Activity.
        permissioncallback = callback;
        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }
}
