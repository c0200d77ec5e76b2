// Stand-in for the Weibo pay SDK (a billing service, not rebuilt here): every checkout is answered
// as unpaid.
package com.sina.weibo.payment;

import android.app.Activity;
import android.content.Context;

public class WBPaySDK {
    /** The code a checkout answers with: not paid. */
    public static final int PAY_UNPAID = 0;

    public static void init(Context context, String scheme, String wxAppId, WBPaySDKDelegate delegate) {
    }

    public static void payCheckout(Activity activity, String transactionId, PayCheckoutCallback callback) {
        callback.invoke(PAY_UNPAID, null);
    }

    public interface PayCheckoutCallback {
        void invoke(int errorCode, Object obj);
    }
}
