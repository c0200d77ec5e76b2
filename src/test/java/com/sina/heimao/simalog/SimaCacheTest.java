/*
 * Checks how the SIMA log SDK buffers and uploads events, using a MockWebServer from
 * Uploads.startLogServer in place of the log service. One test overfills the in-memory buffer.
 * Another queues non-instant events on mobile data, then sends them over Wi-Fi and leaves out the
 * stale one. The third shows an instant event kept in its table after a dropped connection and
 * sent later. Uploads.waitUntil polls the tables and the server, since uploads run off the test
 * thread. Uploads.take reads back the events of one request.
 */
package com.sina.heimao.simalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.cache.memory.Memory;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class SimaCacheTest {
    /**
     * A fresh server per test, started in setUp and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = Uploads.startLogServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Makes the active network a connected one of the given type (Wi-Fi or mobile), with subtype
     * 0.
     */
    private static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** 一批比内存容量还多的事件：清空内存，存下这批里最新的容量条 */
    @Test
    public void batchLargerThanTheMemoryKeepsItsNewestEvents() throws Exception {
        // Capacity of the instant in-memory buffer, read from the SDK's log config.
        int max = SNLogGlobalPrams.getInstance().getLogConfig().getInstantMemory().getMaxNum();
        List<SNBaseEvent> batch = new ArrayList<>();
        // Adds max + 1 events, e0 to e<max>. With max = 3 that is e0 to e3, four events.
        for (int i = 0; i <= max; i++) {
            batch.add(new SIMACommonEvent("e" + i, "custom"));
        }
        Memory memory = Memory.getInstance();
        assertTrue(memory.addEventList(batch));
        // Memory keeps exactly max events. The last of the send list is batch.get(max), the newest
        // event; with max = 3 it keeps three and the last is e3.
        assertEquals(max, memory.getDataCount());
        assertSame(batch.get(max), memory.getSendList(max).get(max - 1));
    }

    @Test
    public void nonInstantEventsWaitForWifiAndGoOutInOneBatch() throws Exception {
        // On mobile data, non-instant events are only stored: three rows, no request.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new SIMACommonEvent("batch_a", "click").setEventMethod("click").sendtoAllNonInstant();
        new SIMACommonEvent("batch_b", "click").setEventMethod("click").sendtoAllNonInstant();
        SIMACommonEvent stale = new SIMACommonEvent("batch_old", "click").setEventMethod("click");
        // Dates this event four days before the SDK's server time.
        stale.setEventTimestamp(SIMAClock.getServerTime() - TimeUnit.DAYS.toMillis(4));
        stale.sendtoAllNonInstant();
        Uploads.waitUntil(() -> NonInstantTable.getInstance().getCount() == 3);
        assertEquals(0, server.getRequestCount());

        // 在 wifi 下发送：失败的一批留在表里，下次重试
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The first upload fails with HTTP 500. The batch it carried had batch_a and batch_b but
        // not the four-day-old event.
        server.enqueue(new MockResponse().setResponseCode(500));
        NonInstantCacheManager.getInstance().send();
        Uploads failed = Uploads.take(server);
        assertNotNull(failed.event("batch_a"));
        assertNotNull(failed.event("batch_b"));
        assertNull(failed.event("batch_old"));

        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // send is called repeatedly until the server has seen a second request, the retry of the
        // failed batch.
        Uploads.waitUntil(() -> {
            NonInstantCacheManager.getInstance().send();
            return server.getRequestCount() == 2;
        });
        Uploads retried = Uploads.take(server);
        // The retry carries the same two events. The table then drops to 0 from 3, so the stale
        // row is removed without being sent.
        assertEquals(2, retried.events.size());
        Uploads.waitUntil(() -> NonInstantTable.getInstance().getCount() == 0);
    }

    @Test
    public void failedInstantEventIsKeptAndSentOnTheNextRun() throws Exception {
        // The connection is dropped before any response, so the first upload of the instant event
        // fails.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        new SIMACommonEvent("offline", "click").setEventMethod("click").sendtoAll();
        Uploads.waitUntil(() -> server.getRequestCount() >= 1);
        // The failed event stays in InstantTable as one row.
        Uploads.waitUntil(() -> InstantTable.getInstance().getCount() == 1);

        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // send is repeated until the row is gone after the successful upload.
        Uploads.waitUntil(() -> {
            InstantCacheManager.getInstance().send();
            return InstantTable.getInstance().getCount() == 0;
        });
    }
}
