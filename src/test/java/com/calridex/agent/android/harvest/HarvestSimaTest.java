/*
 * Robolectric test checking that each kind of APM data sent through HarvestSima becomes an event
 * only when its switch is on. A mock log server stands in for the upload endpoint. storedNames
 * reads the instant and non-instant tables to see which event names were kept. sendAll runs twice:
 * first with only the master switch on, then with the ANR, webview and crash switches also on.
 */
package com.calridex.agent.android.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calridex.agent.android.ApmConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.anr.ANRData;
import com.calridex.agent.android.harvest.crash.Crash;
import com.calridex.agent.android.instrumentation.webview.JSAction;
import com.calridex.agent.android.instrumentation.webview.WebViewTransaction;
import com.sina.heimao.simalog.Uploads;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HarvestSimaTest {

    /**
     * Sends one ANR, one webview transaction, one JS action and one crash, so every data type is
     * tried at once.
     */
    private static void sendAll() {
        HarvestSima.send(new ANRData("main stack", "input timeout"));
        HarvestSima.send(new WebViewTransaction("https://m.example.com/", 10, 200, 5, 6, 30, 150, 120, 180));
        HarvestSima.send(new JSAction("https://m.example.com/", "x is undefined", 3, 7));
        HarvestSima.send(new Crash(new IllegalStateException("boom")));
    }

    private static Set<String> storedNames() {
        Set<String> names = new HashSet<>();
        // Reads up to 100 rows from each table and keeps only the names, so duplicates collapse
        // and order is lost. The cast requires every stored row to be a SIMABaseEvent.
        for (SNBaseEvent event : NonInstantTable.getInstance().getData(100)) {
            names.add(((SIMABaseEvent) event).getEventName());
        }
        for (SNBaseEvent event : InstantTable.getInstance().getData(100)) {
            names.add(((SIMABaseEvent) event).getEventName());
        }
        return names;
    }

    @Test
    public void eachDataTypeMakesItsEventOnlyWhenItsSwitchIsOn() throws Exception {
        // No reply is queued yet, so the first phase also checks that the server got no request at
        // all.
        MockWebServer logServer = Uploads.startLogServer();
        // 移动网络下非即时日志留在表里
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0 is not NR, so the connection is plain mobile rather than 5G.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // With only the master switch on, none of the four sends may leave a row or make an
        // upload.
        SinaAppAgent.start(RuntimeEnvironment.getApplication(), new ApmConfig().setApmSwitch(1));
        sendAll();
        // The fixed wait gives asynchronous storage time to happen before the test checks that
        // nothing arrived.
        Thread.sleep(500);
        assertTrue(storedNames().isEmpty());
        assertEquals(0, logServer.getRequestCount());

        // One reply is queued, for the ANR event that is expected to upload at once.
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // Restarting with the per-type switches on enables ANR, webview, webview error and crash
        // reporting. setLimitedTime(5) is set alongside the ANR switch.
        SinaAppAgent.start(RuntimeEnvironment.getApplication(), new ApmConfig().setApmSwitch(1)
                .setAnrSwitch(1).setLimitedTime(5)
                .setWebviewSwitch(1).setWebviewErrorSwitch(1).setCrashSwitch(1));
        sendAll();

        // _anr 没有配置规则时立即发送，其余的存表
        assertNotNull(Uploads.take(logServer).event("_anr"));
        // Polling replaces a fixed sleep because rows reach the tables asynchronously. Only these
        // names are required, so extra rows do not fail the check.
        Uploads.waitUntil(() -> storedNames().containsAll(java.util.Arrays.asList("_webview", "_webview_error", "_crash")));
        logServer.shutdown();
    }
}
