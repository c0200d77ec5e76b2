/*
 * Wraps the AuthnHelper SDK for JavaScript. initLogin creates the helper and requests phone info,
 * then loginAuth runs authorisation with the same app id and key; each sends the SDK's JSON reply
 * back as a string. initLogin must run first, since mAuthnHelper is set only there.
 */
package com.sina.heimao.zcmodule;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.sina.heimao.WXApplication;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

public class WXLogin extends WXModule {

    String APPID = "YOUR_APP_ID";
    String APPKEY = "YOUR_APP_KEY";
    AuthnHelper mAuthnHelper;

    @JSMethod(uiThread = true)
    public void initLogin(JSCallback jsCallback) {
        mAuthnHelper = AuthnHelper.getInstance(WXApplication.getAppContext());
        // invoke sends one reply, so this callback is finished once the token result arrives.
        TokenListener mTokenListener = new TokenListener() {

            @Override

            public void onGetTokenComplete(JSONObject jsonObject) {
                jsCallback.invoke(jsonObject.toString());
            }

        };
        mAuthnHelper.getPhoneInfo(APPID, APPKEY, mTokenListener);
    }


    @JSMethod(uiThread = true)
    public void loginAuth(JSCallback jsCallback) {
        TokenListener mTokenListener = new TokenListener() {

            @Override

            public void onGetTokenComplete(JSONObject jsonObject) {
                jsCallback.invoke(jsonObject.toString());

            }

        };
        // Uses the helper stored by the latest initLogin on this module instance.
        mAuthnHelper.loginAuth(APPID, APPKEY, mTokenListener);

    }
}
