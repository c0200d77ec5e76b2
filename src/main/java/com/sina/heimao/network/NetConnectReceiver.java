/*
 * Tells a Weex page whether the device is online, as the string "true" or "false". On each
 * broadcast the receiver classifies the active network with getAPNType and fires the global event
 * "netIsConnect" on the instance stored in a static field. The nested WXNetwork module fills that
 * field when a page calls openURL, and for the url "netinfo" it also answers directly through the
 * callback. Codes 0 and 2 map to "false" and 1, 3 and 4 to "true", so 2G and other mobile networks
 * count as disconnected.
 */
package com.sina.heimao.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sina.heimao.hook.PrivacyHook;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class NetConnectReceiver extends BroadcastReceiver {
    /**
     * This is set only in openURL; until then onReceive has no page to tell.
     */
    private static WXSDKInstance sWXSDKInstance;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sWXSDKInstance == null) {
            return;
        }
        // The values are strings, not booleans, matching what openURL passes to its callback.
        Map<String, Object> mapfalse = new HashMap<>();
        mapfalse.put("netIsConnect", "false");
        Map<String, Object> maptrue = new HashMap<>();
        maptrue.put("netIsConnect", "true");
        // Uses the stored instance's context rather than the context passed to onReceive.
        int state = getAPNType(sWXSDKInstance.getContext());
        // getAPNType only returns 0 to 4, so one of the two events fires on every broadcast that
        // gets this far.
        switch (state) {
            case 0:
            case 2:
                sWXSDKInstance.fireGlobalEventCallback("netIsConnect", mapfalse);
                break;
            case 1:
            case 3:
            case 4:
                sWXSDKInstance.fireGlobalEventCallback("netIsConnect", maptrue);
                break;
        }

    }

    public static class WXNetwork extends WXModule {

        @JSMethod(uiThread = false)
        public void fireEventSyncCall() {
        }

        @JSMethod(uiThread = true)

        public void openURL(String url , JSCallback callback) {
            // Stored before the url check, so any openURL call, whatever its url, makes this page
            // the target of later broadcasts, replacing any earlier page.
            sWXSDKInstance = mWXSDKInstance;
            // For any other url the callback is never invoked.
            if (url.equals("netinfo")) {
                int state = getAPNType(mWXSDKInstance.getContext());
                switch (state) {
                    case 0:
                    case 2:
                        callback.invoke("false");
                        break;
                    case 1:
                    case 3:
                    case 4:
                        callback.invoke("true");
                        break;
                }

            }


        }

    }

    /**
     * Returns 0 for no network or an unhandled type, 1 for wifi, 2 for 2G or other mobile, 3 for
     * 3G and 4 for 4G or 5G.
     */
    public static int getAPNType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = PrivacyHook.getActiveNetworkInfo(connMgr);
        // No active network reports code 0.
        if (networkInfo == null) {
            return 0;//没有网络
        }
        // Types other than wifi and mobile, such as ethernet, reach the final return 0.
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            return 1;//wifi状态
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subtype = networkInfo.getSubtype();

            // 5G is reported with 4G, roaming or not.
            if (subtype == TelephonyManager.NETWORK_TYPE_LTE
                    || subtype == TelephonyManager.NETWORK_TYPE_NR) {
                return 4;//4G网络
            } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                    || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPAP
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
                return 3;//3G网络
            } else {
                return 2;//2G网络及其他
            }
        }

        return 0;
    }
}
