/*
 * Receives Getui push SDK events and also hosts a Weex module for notification control. Of the SDK
 * events, only the client id arrival is handled: the id is stored in geTuiCid, and a script
 * callback parked earlier by WXVersion.getDeviceAndCid is completed with the device id joined to
 * it. The nested module checks notification permission, opens the app's settings page, returns the
 * device id on devices that don't look like emulators, and posts local notifications whose clicks
 * are broadcast to NotificationReceiver. isEmulator combines build, device and telephony checks.
 */
package com.sina.heimao.zcpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sina.heimao.R;
import com.sina.heimao.WXApplication;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.tool.LogUtils;
import com.sina.heimao.utils.NotificationUtils;
import com.sina.heimao.zcmodule.WXVersion;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyReceiver extends GTIntentService {

    /**
     * Starts empty and is written only by onReceiveClientId; WXVersion reads it to answer scripts
     * directly or to decide whether to park their callback.
     */
    public static String geTuiCid = "";

    public MyReceiver() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {

        // Stored before notifying, so later getGetuiCid and getDeviceAndCid calls read it
        // directly. Under the lock that getDeviceAndCid holds while it checks and parks.
      synchronized (WXVersion.class) {
        geTuiCid = clientid;

        String gaid = LogUtils.getNewDeviceId(WXApplication.getAppContext());
        // 仅在JS已等待回调时通知
        if (WXVersion.getuicidcallback != null) {
            // For example, device id abc and client id xyz give "abc_and_xyz", the same format
            // getDeviceAndCid returns when the id is already known.
            WXVersion.getuicidcallback.invoke(gaid + "_and_" + clientid);
        }
      }
        
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    /**
     * Its methods run off the UI thread. getPush and openURL answer through the callback, while
     * openPush and sendMsg never invoke theirs.
     */
    public static class WXPushModule extends WXModule {

        @JSMethod(uiThread = false)
        public void getPush(JSCallback callback) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mWXSDKInstance.getContext());
            boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
            if (isOpened) {
                callback.invoke("success");
            } else {
                callback.invoke("fail");
            }
        }

        @JSMethod(uiThread = false)
        public void openPush(JSCallback callback) {
            Intent localIntent = new Intent();
            // NEW_TASK is needed because the Weex context may not be an activity, and starting an
            // activity from a non-activity context without it throws.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                //9起
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package name is fixed rather than read from the context, so this branch
                // always opens the settings page for com.sina.heimao.
                localIntent.setData(Uri.fromParts("package", "com.sina.heimao", null));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                //8以下
                localIntent.setAction(Intent.ACTION_VIEW);
                // Releases before API 9 lack the app-details settings action, so the settings
                // component is addressed by class name, with the package passed as an extra.
                localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", "com.sina.heimao");
            }
            //开启
            mWXSDKInstance.getContext().startActivity(localIntent);
        }

        @JSMethod(uiThread = false)
        public void openURL(String url, JSCallback callback) {
            Boolean emulato = isEmulator(mWXSDKInstance.getContext());
            String gaid = LogUtils.getNewDeviceId(mWXSDKInstance.getContext());
            // If url is not "push" or the device looks like an emulator, the callback is never
            // invoked and the script gets no answer; a null url throws NullPointerException here.
            if (url.equals("push") && !emulato){
                //正常返回
                callback.invoke(gaid);
            }
        }

        @JSMethod(uiThread = false)
        public void sendMsg(String deeplink, String msg, String messageid, JSCallback callback) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mWXSDKInstance.getContext());
            boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
            // With notifications disabled, the message is dropped without telling the script.
            if (isOpened){

                Map<String, String> map = new HashMap<>();
                map.put("target", deeplink);
                map.put("id", messageid);
                map.put("title", "黑猫投诉");
                map.put("content", msg);
                JSONObject jsonMap = new JSONObject(map);


                showNotification(mWXSDKInstance.getContext(), jsonMap);
            }
        }

        private void showNotification(Context mContext, JSONObject jsonMap){
            String title = jsonMap.optString("title");
            String content = jsonMap.optString("content");
            // The notification is shown only when both title and content are non-empty; sendMsg
            // supplies a fixed title, so there an empty msg is what suppresses it.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)){
                String value = jsonMap.optString("target");
                String id = jsonMap.optString("id");

                Intent buttonIntent = new Intent(mContext, NotificationReceiver.class);

                Bundle bundle = new Bundle();
                bundle.putString("target", value);
                bundle.putString("id", id);

                buttonIntent.putExtras(bundle);

                // The request code comes from getRandomReqCode. PendingIntents with the same code
                // and intent share one instance, and FLAG_UPDATE_CURRENT would then replace an
                // earlier notification's target and id extras. Android 12 and later require a
                // mutability flag to be set.
                PendingIntent intent = PendingIntent.getBroadcast(mContext, NotificationUtils.getRandomReqCode(), buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationUtils.showIntentNotification(mContext, title, content, title, intent, R.mipmap.ic_launcher);
            }
        }
    }

    /**
     * Returns true as soon as any check matches. The checks are an emulator-style fingerprint,
     * model, serial, manufacturer, brand and device, or product, a network operator named
     * "android", or no app that can handle a dial intent.
     */
    public static boolean isEmulator(Context ctx) {
        Intent localIntent = new Intent();
        localIntent.setData(Uri.parse("tel:12345678910"));
        localIntent.setAction(Intent.ACTION_DIAL);
        boolean activityExists = localIntent.resolveActivity(ctx.getPackageManager()) != null;
        return ((Build.FINGERPRINT.startsWith("generic"))
                || (Build.FINGERPRINT.toLowerCase().contains("vbox"))
                || (Build.FINGERPRINT.toLowerCase().contains("test-keys"))
                || PrivacyHook.getDeviceModel().contains("google_sdk")
                || PrivacyHook.getDeviceModel().contains("Emulator")
                || PrivacyHook.getDeviceModel().contains("Android SDK built for x86")
                || PrivacyHook.getSerial().equalsIgnoreCase("unknown")
                || PrivacyHook.getSerial().equalsIgnoreCase("android")
                || PrivacyHook.getManufacture().contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || PrivacyHook.getNetworkOperatorName((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).toLowerCase().equals("android")
                || !activityExists);
    }
}
