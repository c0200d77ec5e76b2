// Stand-in for the CMCC one-click sign-in SDK (a sign-in service, not rebuilt here): the operator's gateway cannot be reached from here, so every
// request is answered with a failure JSON: no SIM card, or the gateway not reachable.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class AuthnHelper {
    public static final String CODE_NO_SIM = "-1";
    public static final String CODE_GATEWAY_UNREACHABLE = "-2";

    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper(context);
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(failure());
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(failure());
    }

    private JSONObject failure() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean sim = telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", sim ? CODE_GATEWAY_UNREACHABLE : CODE_NO_SIM);
            result.put("desc", sim ? "operator gateway not reachable" : "no SIM card");
        } catch (Exception e) {
            // put only fails on a null key
        }
        return result;
    }
}
