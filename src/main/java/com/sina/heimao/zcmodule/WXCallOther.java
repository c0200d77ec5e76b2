/*
 * Weex module that sends the user out of the app. callOther launches an installed app by package
 * name, and toScore opens the store details page for a fixed package; the static helpers build
 * those launch and store intents.
 */
package com.sina.heimao.zcmodule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXCallOther extends WXModule {

    @JSMethod(uiThread = false)
    public void callOther(String params) {
        // Any failure to launch is only printed, and JavaScript gets no reply.
        try {
            openapp(mWXSDKInstance.getContext(), "com.sina.weibo");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @JSMethod(uiThread = false)
    public void toScore(JSCallback jsCallback) {
        try {
            Uri uri = Uri.parse("market://details?id=com.sina.heimao");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is set because the start can come from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            // The callback hears only failure, as the string "false"; a successful start sends
            // nothing back.
            jsCallback.invoke("false");
            e.printStackTrace();

        }
    }

    public static void openapp(Context context, String package_name) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(package_name));

    }


    /**
     * 跳转到应用商店的app详细界面
     * String appPkg 要详情的app包名
     */
    public static void goToMarket(Context context, String appPkg) {
        // 使用包名跳转
        Uri uri = Uri.parse("market://details?id=" + appPkg);
        // Unlike toScore, no NEW_TASK flag is set, and only a missing store activity is caught.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}
