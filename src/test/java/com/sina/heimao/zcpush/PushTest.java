/*
 * Robolectric tests for the push and version Weex modules and the push wiring behind them. agree()
 * records privacy consent and runs the app's post-consent init, and call() invokes a module method
 * with a SimpleJSCallback appended and returns what it collected by the time the call returns. The
 * tests follow a client id from MyReceiver to callbacks that were waiting for it, version and
 * device id answers gated on consent, a local notification whose tap passes through
 * OpenClickActivity to the article page, and the notification switch deciding getPush, sendMsg and
 * openPush.
 */
package com.sina.heimao.zcpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.heimao.WXApplication;
import com.sina.heimao.WXArticleActivity;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.privacy.PrivacyHookUtil;
import com.sina.heimao.tool.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private Activity activity;
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        // agree() casts this application to WXApplication, so the test manifest must declare that
        // class or the cast throws ClassCastException.
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
    }

    /** 用户同意隐私协议（与启动页的同意按钮相同） */
    private void agree() {
        // Consent is written to preferences and browse mode is cleared first, so initAfterAgree
        // runs with consent already recorded.
        SharedPreferenceUtil.setBooleanPref(app, "isPrivateParamForbidden", false);
        PrivacyHookUtil.setBrowseMode(false);
        ((WXApplication) app).initAfterAgree();
    }

    /**
     * Copies the arguments into an array one longer and puts the callback last. For example,
     * call("push", "sendMsg", a, b, c) passes [a, b, c, callback]. Values are read right after the
     * call, so only answers delivered during callModuleMethod show up.
     */
    private List<Object> call(String module, String method, Object... args) throws Exception {
        SimpleJSCallback callback = new SimpleJSCallback();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = callback;
        WXSDKEngine.callModuleMethod(instance, module, method, all);
        return callback.getValues();
    }

    @Test
    public void clientIdFromThePushServiceReachesTheIdsModule() throws Exception {
        agree();
        List<String> services = new ArrayList<>();
        // getNextStartedService pops one recorded intent per call and gives null once the queue is
        // empty, so this loop drains every service started by init.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.contains(MyJPushService.class.getName()));

        // 还没有 client id 时回调先等着，id 到了再回答
        SimpleJSCallback early = new SimpleJSCallback();
        // No client id exists yet, so the callback is held and gets nothing for now.
        WXSDKEngine.callModuleMethod(instance, "version", "getDeviceAndCid", early);
        assertTrue(early.getValues().isEmpty());

        Intent clientId = new Intent(app, MyReceiver.class).putExtra("action", "clientid").putExtra("clientid", "cid-1");
        // Starts MyReceiver with action "clientid" and id "cid-1" (flags 0, start id 1); this
        // delivery is what answers the waiting callback.
        Robolectric.buildService(MyReceiver.class, clientId).create().startCommand(0, 1);

        // Expected answer is the device id joined to the client id, e.g. "<deviceId>_and_cid-1".
        String deviceAndCid = LogUtils.getNewDeviceId(app) + "_and_cid-1";
        assertEquals(Collections.singletonList(deviceAndCid), early.getValues());
        assertEquals(Collections.singletonList("cid-1"), call("version", "getGetuiCid"));
        assertEquals(Collections.singletonList(deviceAndCid), call("version", "getDeviceAndCid"));
    }

    @Test
    public void versionIsWithheldUntilConsentAndTheDeviceIdIsStable() throws Exception {
        // Before agree() the version is withheld and the module answers "forbidden".
        assertEquals(Collections.singletonList("forbidden"), call("version", "getVersion"));
        agree();
        assertEquals(Collections.singletonList("2.9.10"), call("version", "getVersion"));

        List<Object> id = call("version", "getDeviceId");
        // The id is 16 characters long and a second call returns the same list.
        assertEquals(16, id.get(0).toString().length());
        assertEquals(id, call("version", "getDeviceId"));
    }

    @Test
    public void localNotificationOpensTheDeepLinkPage() throws Exception {
        String deeplink = "sinaheimao://article?url=detail.js";
        // Arguments are the deep link, the notification text and "42" as a string.
        call("push", "sendMsg", deeplink, "您的投诉有新进展", "42");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("您的投诉有新进展", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Sending the content PendingIntent records an activity start that is read after the main
        // looper is idled.
        shown.get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(OpenClickActivity.class.getName(), open.getComponent().getClassName());

        // Only onCreate runs; by then OpenClickActivity must have started the article page with
        // the deep link as its data and called finish().
        OpenClickActivity click = Robolectric.buildActivity(OpenClickActivity.class, open).create().get();
        Intent page = Shadows.shadowOf(click).getNextStartedActivity();
        assertEquals(WXArticleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.parse(deeplink), page.getData());
        assertTrue(click.isFinishing());
    }

    @Test
    public void getPushFollowsTheNotificationSwitchAndOpenPushOpensSettings() throws Exception {
        // setNotificationsEnabled changes what the notification manager reports as enabled, which
        // getPush answers with "success" or "fail".
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        notifications.setNotificationsEnabled(true);
        assertEquals(Collections.singletonList("success"), call("push", "getPush"));
        notifications.setNotificationsEnabled(false);
        assertEquals(Collections.singletonList("fail"), call("push", "getPush"));

        // 通知关闭时不发本地通知
        call("push", "sendMsg", "sinaheimao://article", "消息", "1");
        // Notifications are still disabled here, so sendMsg must post nothing.
        assertTrue(notifications.getAllNotifications().isEmpty());

        call("push", "openPush");
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // openPush opens the system app details screen for this package through a "package:" URI.
        assertEquals(Uri.parse("package:com.sina.heimao"), settings.getData());
    }
}
