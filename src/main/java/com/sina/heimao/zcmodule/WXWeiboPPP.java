/*
 * Wraps the Weibo payment SDK for Weex scripts. initPay registers a delegate that gives the SDK
 * the supplied session and user ids and a fixed language. doPay starts checkout for a transaction
 * id and maps the SDK's result code to a string for the script.
 */
package com.sina.heimao.zcmodule;

import android.app.Activity;

import com.sina.weibo.payment.WBPaySDK;
import com.sina.weibo.payment.WBPaySDKDelegate;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXWeiboPPP extends WXModule {
    @JSMethod(uiThread = true)
    public void initPay(final String sub, final String uid) {
        WBPaySDK.init(mWXSDKInstance.getContext(), "sinaheimao", "YOUR_WECHAT_APP_ID", new WBPaySDKDelegate() {

            @Override
            public String getGSID() {
                return sub;
            }

            @Override
            public String getUID() {
                return uid;
            }

            @Override
            public String getLanguage() {
                return "zh_CN";
            }

            @Override
            public boolean openURL(String url) {
                return false;
            }
        });
    }

    @JSMethod(uiThread = true)
    public void doPay(String transactionId, final JSCallback callback) {
        // The instance context is cast to Activity, so doPay needs a Weex instance hosted in an
        // activity; any other context makes the cast throw ClassCastException.
        WBPaySDK.payCheckout((Activity)mWXSDKInstance.getContext(), transactionId, new WBPaySDK.PayCheckoutCallback() {
            @Override
            public void invoke(int errorCode, Object obj) {
                // Only error code 1 reports "true" to the script; every other code, including 0,
                // reports "false".
                if (errorCode == 1) {
                    callback.invoke("true");
                }else {
                    callback.invoke("false");
                }
            }
        });
    }
}
