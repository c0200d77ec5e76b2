/*
 * Drives the login and payment script modules through WXSDKEngine.callModuleMethod and checks what
 * each answers and stores. The Weibo test goes through WBAuthActivity: without the Weibo app it
 * shows a toast, and with a fake Weibo installed it takes the result and stores the token. Logging
 * out clears the token. The WeChat test sets the static WBAuthActivity.logincallback and hands
 * responses to WXEntryActivity. Phone login and pay answer with failure codes here. Each test runs
 * the application's initAfterAgree, then creates a fresh plain activity and script instance in
 * setUp.
 */
package com.sina.heimao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sina.heimao.WXApplication;
import com.sina.heimao.wxapi.WXEntryActivity;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginAndPayTest {
    /**
     * Plain host activity. Activities the modules start are recorded on it and read back with
     * getNextStartedActivity.
     */
    private Activity activity;
    /**
     * The script instance passed to every module call. It also receives the global events the
     * modules fire, such as logout.
     */
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        ((WXApplication) RuntimeEnvironment.getApplication()).initAfterAgree();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
    }

    /** 脚本调用 openURL 后打开的登录页 */
    private WBAuthActivity openWeibo(String action, SimpleJSCallback callback) throws Exception {
        // Returns the page only after building it from the recorded intent. getNextStartedActivity
        // also consumes that intent, so each openWeibo call reads its own start.
        WXSDKEngine.callModuleMethod(instance, "stWeekLoginModule", "openURL", action, callback);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WBAuthActivity.class, started).setup().get();
    }

    @Test
    public void weiboLogInStoresTheTokenAndLogOutClearsIt() throws Exception {
        // No activity is registered under the Weibo package yet, so the page reports the missing
        // app in a toast and finishes at once.
        WBAuthActivity withoutApp = openWeibo("weiboLoginAction", new SimpleJSCallback());
        assertEquals("Weibo is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(withoutApp.isFinishing());

        ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
        // Registers a launcher activity under WBAPIFactory.WEIBO_PACKAGE, so a check for the Weibo
        // app finds it installed.
        ComponentName weibo = new ComponentName(WBAPIFactory.WEIBO_PACKAGE, "com.sina.weibo.Main");
        packages.addActivityIfNotPresent(weibo);
        // The anonymous IntentFilter subclass adds the launcher category in its initializer.
        packages.addIntentFilterForActivity(weibo, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        final List<Map<String, Object>> logoutEvents = new ArrayList<>();
        instance.addGlobalEventListener("logout", (name, params) -> logoutEvents.add(params));
        SimpleJSCallback login = new SimpleJSCallback();
        WBAuthActivity page = openWeibo("weiboLoginAction", login);
        // The page asks Weibo for a result. The test answers that request with RESULT_OK and the
        // uid and both tokens as extras.
        ShadowActivity.IntentForResult toWeibo = Shadows.shadowOf(page).getNextStartedActivityForResult();
        Shadows.shadowOf(page).receiveResult(toWeibo.intent, Activity.RESULT_OK, new Intent()
                .putExtra("uid", "1001").putExtra("access_token", "at").putExtra("refresh_token", "rt"));

        // The callback gets a JSON string with uid, access_token and refresh_token copied from the
        // result extras.
        JSONObject token = new JSONObject((String) login.getValues().get(0));
        assertEquals("1001", token.getString("uid"));
        assertEquals("at", token.getString("access_token"));
        assertEquals("rt", token.getString("refresh_token"));
        // The same JSON text is stored under login_data, a logout event with "false" is fired, and
        // the log SDK's uid becomes "1001".
        assertEquals(token.toString(), SharedPreferenceUtil.getStringPref(activity, "login_data", ""));
        assertEquals("false", logoutEvents.get(0).get("logout"));
        assertEquals("1001", SNLogGlobalPrams.getInstance().uid);

        SimpleJSCallback logout = new SimpleJSCallback();
        // Logging out goes through the same openURL entry point, using the logout action.
        openWeibo("weiboLogoutAction", logout);
        assertEquals(Collections.singletonList(""), logout.getValues());
        // The default here is "x", so reading "" shows the stored value was set to empty, not
        // removed.
        assertEquals("", SharedPreferenceUtil.getStringPref(activity, "login_data", "x"));
        // The second logout event carries "true", and the log SDK's uid is reset to "".
        assertEquals("true", logoutEvents.get(1).get("logout"));
        assertEquals("", SNLogGlobalPrams.getInstance().uid);
    }

    /** 退出登录时 deleteAppHttpCookie 清掉 setAppHttpCookie 设的 cookie，即使有效期在一年后 */
    @Test
    public void loggingOutRemovesScriptCookies() throws Exception {
        // Expiry in epoch seconds one year ahead: milliseconds / 1000 plus 365 × 24 × 3600 =
        // 31,536,000 seconds.
        long inAYear = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
        // The argument maps a cookie domain to its expiry and its name/value pairs, here SUB=s1
        // for a.example.com.
        WXSDKEngine.callModuleMethod(instance, "stWeekLoginModule", "setAppHttpCookie",
                "{\"a.example.com\":{\"Expries\":\"" + inAYear + "\",\"data\":{\"SUB\":\"s1\"}}}");
        assertEquals("SUB=s1", android.webkit.CookieManager.getInstance().getCookie("https://a.example.com/"));
        WXSDKEngine.callModuleMethod(instance, "stWeekLoginModule", "deleteAppHttpCookie");
        // The far-off expiry does not keep the cookie alive: after the delete, CookieManager has
        // nothing for the URL.
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://a.example.com/"));
    }

    /**
     * Builds the bundle WeChat would return. SendAuth.Resp writes its fields, command_type marks
     * it as a SendAuth response, and WXEntryActivity is started with it.
     */
    private static void handBackWeChatLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putInt("command_type", ConstantsAPI.COMMAND_SENDAUTH);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup();
    }

    @Test
    public void weChatLogInAnswersTheCodeOrFalse() throws Exception {
        SimpleJSCallback noWeChat = new SimpleJSCallback();
        // WeChat is not installed here, so openURL answers "noweixin" itself.
        WXSDKEngine.callModuleMethod(instance, "stWeekLoginModule", "openURL", "weixinLoginAction", noWeChat);
        assertEquals(Collections.singletonList("noweixin"), noWeChat.getValues());

        // WeChat 装了时 openURL 只发请求，回调留给 WXEntryActivity
        SimpleJSCallback granted = new SimpleJSCallback();
        // The static WBAuthActivity.logincallback is the callback the entry activity answers, so
        // the test sets it directly.
        WBAuthActivity.logincallback = granted;
        handBackWeChatLogin(BaseResp.ErrCode.ERR_OK, "CODE1");
        // ERR_OK answers the code followed by "$$$".
        assertEquals(Collections.singletonList("CODE1$$$"), granted.getValues());

        SimpleJSCallback denied = new SimpleJSCallback();
        WBAuthActivity.logincallback = denied;
        // A denied authorisation has no code and answers "false".
        handBackWeChatLogin(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals(Collections.singletonList("false"), denied.getValues());
    }

    @Test
    public void phoneLogInAndPayAnswerWhatTheServicesSay() throws Exception {
        SimpleJSCallback phone = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "login", "initLogin", phone);
        SimpleJSCallback auth = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "login", "loginAuth", auth);
        // 这里连不上运营商的网关
        assertEquals("-2", new JSONObject((String) phone.getValues().get(0)).getString("resultCode"));
        // Both the phone login init and the auth call answer JSON whose resultCode is "-2".
        assertEquals("-2", new JSONObject((String) auth.getValues().get(0)).getString("resultCode"));

        SimpleJSCallback pay = new SimpleJSCallback();
        // initPay takes the gsid and uid; doPay for order "T1" then answers "false".
        WXSDKEngine.callModuleMethod(instance, "weiboPPP", "initPay", "gsid", "1001");
        WXSDKEngine.callModuleMethod(instance, "weiboPPP", "doPay", "T1", pay);
        assertEquals(Collections.singletonList("false"), pay.getValues());
    }
}
