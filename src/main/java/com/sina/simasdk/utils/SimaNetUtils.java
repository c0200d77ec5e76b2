/*
 * Checks whether the active network is a mobile connection of subtype NR. It reads the network
 * info through PrivacyHook, not straight from ConnectivityManager.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sina.heimao.hook.PrivacyHook;

public class SimaNetUtils {

    /**
     * 当前活动网络是否为 5G（NR）移动网络
     */
    public static boolean isConnect5G(Context context) {
        // Any exception, including one from a null context, yields false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = PrivacyHook.getActiveNetworkInfo(manager);
            // No active network also yields false.
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                    && info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (Exception e) {
            return false;
        }
    }
}
