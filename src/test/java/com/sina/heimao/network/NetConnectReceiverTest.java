/*
 * Checks the network module's answer to the "netinfo" action and the netIsConnect event fired by a
 * connectivity broadcast. The test sets each active network through Robolectric's connectivity
 * shadow and asks the module for it. Wi-Fi, LTE and HSPA+ answer "true"; EDGE and no network
 * answer "false". Asking never fires the event. Only a broadcast sent after the page has asked
 * delivers the current state to the page's listener.
 */
package com.sina.heimao.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetConnectReceiverTest {

    @Test
    public void netinfoAnswersTheStateAndChangesReachThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow lets the test swap the active NetworkInfo between calls.
        ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        // 页面还没问过网络状态时，网络变化不出错
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so any receiver registered for the broadcast handles it now. The
        // test passes if this completes without an exception.
        ShadowLooper.idleMainLooper();

        WXSDKInstance instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        final List<Object> events = new ArrayList<>();
        // Records the netIsConnect value of every event the page receives.
        instance.addGlobalEventListener("netIsConnect", new WXSDKInstance.GlobalEventListener() {
            @Override
            public void onEvent(String eventName, Map<String, Object> params) {
                events.add(params.get("netIsConnect"));
            }
        });

        // Wi-Fi counts as connected whatever its subtype; 0 is passed as the subtype.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Collections.singletonList("true"), netinfo(instance));
        // For mobile networks the subtype decides: LTE and HSPA+ both answer "true".
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(Collections.singletonList("true"), netinfo(instance));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true, NetworkInfo.State.CONNECTED));
        assertEquals(Collections.singletonList("true"), netinfo(instance));
        // 2G 算作没有网络
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(Collections.singletonList("false"), netinfo(instance));
        // With no active network the answer is "false" as well.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(Collections.singletonList("false"), netinfo(instance));
        // Asking for the state fires no event.
        assertTrue(events.isEmpty());

        // This broadcast comes after netinfo was asked, so it reaches the page. The one event
        // carries "false", the state of the last setting (no network).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.<Object>singletonList("false"), events);
    }

    /**
     * Asks once and returns every value the module passed to the callback, so a single answer is a
     * one-element list.
     */
    private static List<Object> netinfo(WXSDKInstance instance) throws Exception {
        SimpleJSCallback callback = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "network", "openURL", "netinfo", callback);
        return callback.getValues();
    }
}
