/*
 * Reports the current network for measurements: the carrier name comes from the telephony service,
 * and the network type comes from the shared log parameters.
 */
package com.calridex.agent.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.utils.SNPackageUtils;

/**
 * 当前网络的运营商和类型
 */
public class Agent {

    public static String getActiveNetworkCarrier() {
        Context context = SNPackageUtils.getContext();
        // With no app context there is no telephony service to ask, so the carrier is an empty
        // string rather than null.
        if (context == null) {
            return "";
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : PrivacyHook.getNetworkOperatorName(telephony);
    }

    /**
     * wifi、2G、3G、4G、5G 或 unknown
     */
    public static String getActiveNetworkWanType() {
        return SNLogGlobalPrams.getInstance().getNeType();
    }
}
