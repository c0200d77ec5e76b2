/*
 * Runs Weibo login and logout for Weex pages, and manages WebView cookies. The nested
 * STWeekLoginModule is the JS-facing side. openURL stores the calling Weex instance and callback
 * in static fields, then starts WBAuthActivity with a "logkey" extra, so those statics must be set
 * before the activity runs. The activity registers with the Weibo SDK, and once the SDK is ready
 * it runs ssoLogin or logout according to the extra. Both paths save or clear "login_data" through
 * SharedPreferenceUtil, answer the stored callback, and fire a "logout" global event, with "false"
 * after login and "true" after logout. They also update the SIMA uid and close the activity.
 */
package com.sina.heimao.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.sina.heimao.WXApplication;
import com.sina.simasdk.bean.SIMAConfig;
import com.sina.weibo.core.SdkListener;
import com.sina.weibo.core.WbSdk;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.log.WLogConfigWrapper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows no layout and closes itself in every outcome: login, logout, error, cancel and SDK init
 * failure.
 */
public class WBAuthActivity extends Activity  {

    private IWBAPI weiboapi;
    private static final String TAG = "WeiboLoginHelper";
    /**
     * Static so the module can hand its instance to the activity it launches. It holds the most
     * recent caller only.
     */
    private static WXSDKInstance sWXSDKInstance;
    /**
     * Set by STWeekLoginModule.openURL just before the activity starts. ssoLogin and logout both
     * call it, so they depend on that order.
     */
    public static JSCallback logincallback;
    public JSONObject jsonObject = new JSONObject();
    /**
     * Negates the stored flag, which defaults to true, so the value is false until
     * "isPrivateParamForbidden" is saved as false. It is read once when the activity object is
     * built, from the application context.
     */
    private boolean isPrivateParamForbidden = !SharedPreferenceUtil.getBooleanPref(WXApplication.getAppContext(), "isPrivateParamForbidden", true);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiboapi =  WBAPIFactory.createWBAPI(this);
        AuthInfo localAuthInfo = new AuthInfo(WXApplication.getAppContext(), "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read," +
                "direct_messages_write,friendships_groups_read,friendships_groups_write," +
                "statuses_to_me_read,follow_app_official_microblog," +
                "invitation_write", "YOUR_WEIBO_APP_SECRET");
        // Login or logout starts only from onSdkInitSuccess. A failed init shows the error message
        // and closes without invoking logincallback.
        weiboapi.registerApp(this, localAuthInfo, new SdkListener() {
            @Override
            public void onSdkInitSuccess() {
// The "logkey" extra is set by openURL to "login" or "logout". Any value other than "login" takes
// the logout path.
if(getIntent().getStringExtra("logkey").equals("login")){
                ssoLogin();
} else{logout();}
            }

            @Override
            public void onSdkInitFailed(Exception e) {
                Toast.makeText(WBAuthActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                WBAuthActivity.this.finish();
            }

            @Override
            public void configWLog(WLogConfigWrapper wLogConfigWrapper) {

            }

            @Override
            public String getUid() {
                // Reports an empty uid to the SDK, because no user is signed in while the activity
                // is setting up.
                return "";
            }

            @Override
            public String getSid() {
                return null;
            }

            @Override
            public void onWLogInitFinish() {

            }
        }, isPrivateParamForbidden);
    }

    /**
     * Hands the authorization activity's result back to the SDK. Without this, WbAuthListener
     * would not receive the outcome of an authorize started in ssoLogin.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.weiboapi.authorizeCallback(requestCode, resultCode, data);
    }
    public void ssoLogin(){
        // Exactly one listener method runs per attempt, and each one finishes the activity.
        weiboapi.authorize(new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                if (oauth2AccessToken != null) {
                    String id = oauth2AccessToken.getUid();
                    String token = oauth2AccessToken.getAccessToken();
                    String refresh_token = oauth2AccessToken.getRefreshToken();
                    try {

                        // The three token fields are put into the same instance field, so the
                        // callback, the stored "login_data" and the event all see one JSON object.
                        jsonObject.put("uid", id);
                        jsonObject.put("access_token", token);
                        jsonObject.put("refresh_token", refresh_token);
                        if (jsonObject != null) {
                            if (jsonObject.toString() == "") {
                                WBAuthActivity.logincallback.invoke("");
                            } else {
                                // invokeAndKeepAlive keeps the JS callback usable after this
                                // answer, unlike invoke, which the other paths use.
                                WBAuthActivity.logincallback.invokeAndKeepAlive(jsonObject.toString());
                            }
                            SharedPreferenceUtil.setStringPref(WBAuthActivity.this, "login_data", jsonObject.toString());
                            Map<String, Object> logoutfalse = new HashMap<>();
                            logoutfalse.put("logout", "false");
                            // The "logout" event carries "false" here so listening pages learn
                            // that a user is now signed in.
                            sWXSDKInstance.fireGlobalEventCallback("logout", logoutfalse);
                            new SIMAConfig().setUid(id).update();
                        } else {
                            WBAuthActivity.logincallback.invoke("");
                        }
                        WBAuthActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(WBAuthActivity.this, "登录失败，请重新登录~", Toast.LENGTH_LONG).show();
                    WBAuthActivity.this.finish();
                }
            }
            @Override
            public void onError(UiError uiError) {
                Toast.makeText(WBAuthActivity.this, uiError.errorMessage, Toast.LENGTH_LONG).show();
                WBAuthActivity.this.finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(WBAuthActivity.this, "取消登录", Toast.LENGTH_LONG).show();
                WBAuthActivity.this.finish();
            }
        });
    }

    /**
     * Clears the saved login with an empty string rather than removing the key, so weiboUserInfo
     * returns "" afterwards. It then answers the callback with "" and fires "logout" with "true".
     */
    public void logout(){
        SharedPreferenceUtil.setStringPref(this, "login_data", "");
        logincallback.invoke("");
        Map<String, Object> logouttrue = new HashMap<>();
        logouttrue.put("logout", "true");
        sWXSDKInstance.fireGlobalEventCallback("logout",logouttrue);
        new SIMAConfig().setUid("").update();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Weex module whose methods are called from JS. All of them use mWXSDKInstance, the instance
     * the module is bound to.
     */
    public static class STWeekLoginModule extends WXModule {
        @JSMethod(uiThread = false)
        public String weiboUserInfo(){
            // Returns the JSON saved by ssoLogin, or "" if nobody has signed in or after logout.
            return SharedPreferenceUtil.getStringPref(mWXSDKInstance.getContext(), "login_data", "");
        }
        @JSMethod( uiThread = false)
        public void openURL(String openURL,JSCallback callback) {
            // Stores the caller's instance and callback before any branch runs, so even an
            // unmatched openURL value replaces the previous callback.
            sWXSDKInstance = mWXSDKInstance;
            logincallback = callback;
            Intent intent;
            if(openURL.equals("weiboLogoutAction")){
                intent = new Intent(mWXSDKInstance.getContext(), WBAuthActivity.class);
                intent.putExtra("logkey","logout");
                mWXSDKInstance.getContext().startActivity(intent);

            }else  if(openURL.equals("weiboLoginAction")){
                intent = new Intent(mWXSDKInstance.getContext(), WBAuthActivity.class);
                intent.putExtra("logkey","login");
                mWXSDKInstance.getContext().startActivity(intent);
            }else  if(openURL.equals("weixinLoginAction")){
                if(!WXApplication.weixinapi.isWXAppInstalled()){
                    // When the app is not installed, the callback gets "noweixin". Otherwise a
                    // SendAuth request goes out and this method does not invoke logincallback.
                    logincallback.invoke("noweixin");
                }else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    WXApplication.weixinapi.sendReq(req);
                }
            }
        }
        @JSMethod( uiThread = true)
        public void setAppHttpCookie(String jstr){
            // Clears existing session cookies first, so cookies from an earlier call that were set
            // without a parsed expiry do not survive.
            deleteAppHttpCookie();
            try {
                CookieSyncManager.createInstance(mWXSDKInstance.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                // Expected shape: each top-level key is a cookie domain k. Its object holds
                // "Expries" in seconds since the epoch, plus entries whose keys contain "data",
                // each mapping cookie names to values.
                JSONObject json = new JSONObject(jstr);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    JSONObject j = json.getJSONObject(k);
                    Iterator<String> keylist = j.keys();
                    String domainStr = ";Path=/;Domain=" + k;
                    // Multiplied by 1000 because Date takes milliseconds. The suffix is built once
                    // per domain and reused for every cookie under it.
                    String expriesStr = ";Expries=" + new Date(Long.parseLong(j.getString("Expries"), 10) * 1000) + domainStr;
                    while (keylist.hasNext()) {
                        String s = keylist.next();
                        if (s.contains("data")) {
                            JSONObject ddd = j.getJSONObject(s);
                            Iterator<String> k4 = ddd.keys();

                            while (k4.hasNext()) {
                                String k5 = k4.next();
                                String cookievalue = k5 + "=" + ddd.getString(k5);
                                // For a domain k and a data entry named n with value v, the cookie
                                // set on k reads "n=v;Expries=" followed by the date, then
                                // ";Path=/;Domain=k".
                                cookieManager.setCookie(k, cookievalue + expriesStr);
                            }
                        }
                    }
                }
                try {
                    // Before API 21 (LOLLIPOP), cookies are pushed through CookieSyncManager.sync
                    // with a 100 ms pause. Later releases write them with CookieManager.flush.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.getInstance().sync();
                        Thread.sleep(100);
                    } else {
                        CookieManager.getInstance().flush();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @JSMethod( uiThread = true)
        public void deleteAppHttpCookie(){
    CookieSyncManager.createInstance(mWXSDKInstance.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Removes only session cookies. Cookies with an expiry stay in the store.
            cookieManager.removeSessionCookie();
        }
        @JSMethod( uiThread = false)
        public String getWeiboAid(){
            // Runs off the UI thread and returns the SDK's aid string directly to JS.
            return WbSdk.getAid();
        }
    }

}
