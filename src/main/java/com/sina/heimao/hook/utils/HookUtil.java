/*
 * Holds stateless checks that sort an Intent or a reflective method call into cases needing
 * special handling, plus a factory for an empty WifiInfo. Each predicate matches exact name
 * strings, so subclasses or renamed classes never match. The predicates for reflective calls share
 * the method, receiver and args signature of IMethodAdapter.invoke and can be called on its
 * arguments directly.
 */
package com.sina.heimao.hook.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HookUtil {

    /**
     * Service actions compared against Intent.getAction. A match on any of them is enough,
     * whatever the Intent's component is.
     */
    private static Set<String> OAID_SERVICE_ACTION = new HashSet<String>(Arrays.asList("com.uodis.opendevice.OPENIDS_SERVICE", "com.asus.msa.action.ACCESS_DID", "action.com.heytap.openid.OPEN_ID_SERVICE", "android.service.action.msa", "com.google.android.gms.ads.identifier.service.START"));

    /**
     * Returns true when the action is in the set above, or when the explicit component matches one
     * of two package and class pairs. It returns false for a null Intent, or for an unmatched
     * action with no component.
     */
    public static boolean isOAIDIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        final String action = intent.getAction();
        // A null action never matches, because the set holds no null element, so checking falls
        // through to the component.
        if (OAID_SERVICE_ACTION.contains(action)) {
            return true;
        }
        final ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }
        // Package and class must both match. A component in the right package but with another
        // service class is rejected.
        if ("com.samsung.android.deviceidservice".equals(component.getPackageName()) && "com.samsung.android.deviceidservice.DeviceIdService".equals(component.getClassName())) {
            return true;
        }
        if ("com.zui.deviceidservice".equals(component.getPackageName()) && "com.zui.deviceidservice.DeviceidService".equals(component.getClassName())) {
            return true;
        }
        return false;
    }

    /**
     * Matches on method name and on the receiver's runtime class name; args are not examined.
     */
    public static boolean isXiaoMiGetOAID(Method method, Object receiver, Object... args) {
        if (!"getOAID".equals(method.getName())) {
            return false;
        }
        // Compares the exact runtime class name, so a subclass of that implementation class does
        // not match.
        if (!"com.android.id.impl.IdProviderImpl".equals(receiver.getClass().getName())) {
            return false;
        }
        return true;
    }

    /**
     * Matches a reflective call where the receiver is a Class object whose name is the SDK loader
     * class, and the method is named load.
     */
    public static boolean isGeTuiSdkLoader(Method method, Object receiver, Object... args) {
        /* 个推特殊处理 */
        if (!(receiver instanceof Class)) {
            return false;
        }
        // The cast is safe because the instanceof test above rejected anything else.
        final Class receiverClass = (Class) receiver;
        if (!"load".equals(method.getName())) {
            return false;
        }
        if (!"com.getui.gtc.SdkLoader".equals(receiverClass.getName())) {
            return false;
        }
        return true;
    }

    /**
     * The receiver is not examined, because the match rests on the method's declaring class.
     */
    public static boolean isReflectBuildGetSerial(Method method, Object receiver, Object... args) {
        final Class declaringClass = method.getDeclaringClass();
        if (!"getSerial".equals(method.getName())) {
            return false;
        }
        // Compared by name on the declaring class, so a getSerial method declared on any other
        // class is never matched.
        if (!"android.os.Build".equals(declaringClass.getName())) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the serial check, this one tests the receiver's runtime class and not the declaring
     * class. A receiver whose class is a subclass of TelephonyManager does not match.
     */
    public static boolean isReflectGetDeviceId(Method method, Object receiver, Object... args) {
        if (!"getDeviceId".equals(method.getName())) {
            return false;
        }
        if (!"android.telephony.TelephonyManager".equals(receiver.getClass().getName())) {
            return false;
        }
        return true;
    }

    /**
     * Returns a WifiInfo with default field values, or null if reflection fails on older releases.
     */
    public static WifiInfo buildWifiInfoObj() {
        // From API 30 (R) the public WifiInfo.Builder is used. Earlier releases fall back to the
        // reflective constructor below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new WifiInfo.Builder().build();
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure is
            // printed and ends in the null return.
            return WifiInfo.class.newInstance();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }
}
