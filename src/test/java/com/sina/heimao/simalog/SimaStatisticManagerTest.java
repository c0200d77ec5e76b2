/*
 * Runs the statistics logging path end to end against a local MockWebServer. setUp starts the
 * server and registers a config listener that applies SimaConfigHelper's settings, then adds an
 * error callback that records each report in the shared errorReports list. It then initialises
 * SimaStatisticManager and points the full upload URL at the server. Each test queues a reply,
 * sends an event through the manager, SIMACommonEvent or SNLogManagerCore directly, and uses
 * Uploads to pull the request off the server and decode its events. Several tests then wait for
 * InstantTable to empty, which shows that the sent batch was removed from the local store.
 */
package com.sina.heimao.simalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sina.simasdk.IErrorLogCallback;
import com.sina.simasdk.SNLogManager;
import com.sina.simasdk.bean.SIMAConfig;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SimaStatisticManagerTest {
    /**
     * The SDK's error callback fills this list, and it may run on a thread other than the test's,
     * so a copy-on-write list is used; it is static and is only added to.
     */
    private static final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, shut down again in tearDown, so queued replies never carry
        // over between tests.
        server = new MockWebServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        final SimaConfigHelper helper = new SimaConfigHelper();
        SimaStatisticManager.get();
        // 应用自己的配置，加上一个能观察到的错误回调
        SNLogManager.initConfig(app, new SNLogManagerCore.SimaConfigSetupListener() {
            @Override
            public void onConfigSetup(SIMAConfig config) {
                // The helper's settings are applied before the error callback is set, so the
                // test's callback is the last one placed on config.
                helper.onConfigSetup(config);
                config.setErrorLogCallback(new IErrorLogCallback() {
                    @Override
                    public void onDeleteLogReport(String eventTime, Map<String, Object> logMap) {
                    }

                    @Override
                    public void onErrorLogReport(String ext, Map<String, String> errMap) {
                        // Keeps the whole error map so tests can read fields such as code from it.
                        errorReports.add(errMap);
                    }
                });
            }
        });
        SimaStatisticManager.get().init(app);
        // Redirects every later upload to the /upload path of this test's server; it runs after
        // init.
        SNLogManagerCore.updateFullURL(server.url("/upload").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void customEventIsUploadedWithTheEnvelope() throws Exception {
        // A body with code 0 is the success reply for the first batch; without a queued reply the
        // upload would get no useful answer.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // The assertions below expect "sys" in et, "click" in method and the trailing pair as
        // attribute k = v.
        SimaStatisticManager.get().sendSimaCustomEvent("open_skip", "sys", "click", "open_skip", "k", "v");

        // Blocks while pumping the main looper until one upload arrives, then decodes its form
        // fields and gzip event array.
        Uploads upload = Uploads.take(server);
        JSONObject event = upload.event("open_skip");
        assertNotNull(event);
        assertEquals("sys", event.getString("et"));
        assertEquals("click", event.getString("method"));
        // src and the bip_pk, bip_uk, bip_appKey and appver envelope fields are expected to carry
        // the app's fixed identifiers set during configuration.
        assertEquals("heimaoand", event.getString("src"));
        assertFalse(event.getString("ss_id").isEmpty());
        assertEquals("v", event.getJSONObject("attribute").getString("k"));
        // Only the length of seid_v2 is checked (10 characters), because its value differs per
        // session.
        assertEquals(10, event.getJSONObject("attribute").getString("seid_v2").length());
        assertEquals("300100", upload.envelope.get("bip_pk"));
        assertEquals("heimao_2.9.10", upload.envelope.get("bip_uk"));
        assertEquals("heimaotousu", upload.envelope.get("bip_appKey"));
        assertEquals("2.9.10", upload.envelope.get("appver"));
        // 监听收到成功后删除已上传的日志
        Uploads.waitUntil(() -> InstantTable.getInstance().getCount() == 0);
    }

    @Test
    public void mulEventCarriesEveryAttributeAndTheUpdatedUid() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // Updates the uid in the shared configuration before sending, so the event is expected to
        // carry suid u1.
        new SIMAConfig().setUid("u1").update();
        Map<String, Object> values = new HashMap<>();
        values.put("a", "1");
        // An Integer rather than a String, to check that the attribute keeps its number type:
        // getInt("b") must read 2.
        values.put("b", 2);
        SimaStatisticManager.get().sendSimaMulEvent("share", "page", "click", "", values);

        JSONObject event = Uploads.take(server).event("share");
        assertNotNull(event);
        assertEquals("1", event.getJSONObject("attribute").getString("a"));
        assertEquals(2, event.getJSONObject("attribute").getInt("b"));
        assertEquals("u1", event.getString("suid"));
        // The successful reply should lead to the uploaded rows being deleted.
        Uploads.waitUntil(() -> InstantTable.getInstance().getCount() == 0);
    }

    @Test
    public void tooLargeBatchIsReportedAndDropped() throws Exception {
        // 413 with no body: the batch is rejected as too large.
        server.enqueue(new MockResponse().setResponseCode(413));
        new SIMACommonEvent("big", "sys").setEventMethod("click").sendtoAll();

        // Only waits for the request to reach the server; its contents are not checked here.
        Uploads.take(server);
        // The error callback arrives asynchronously, so the test waits with the main looper
        // running before reading entry 0.
        Uploads.waitUntil(() -> !errorReports.isEmpty());
        assertEquals("413", errorReports.get(0).get("code"));
        // The rejected batch is expected to be removed from InstantTable rather than kept for a
        // retry.
        Uploads.waitUntil(() -> InstantTable.getInstance().getCount() == 0);
    }

    @Test
    public void networkFailureIsReportedOnce() throws Exception {
        // With the server shut down, the upload URL refuses connections, which makes this a
        // network failure.
        server.shutdown();
        final AtomicInteger calls = new AtomicInteger();
        final List<Boolean> results = new ArrayList<>();
        List<SNBaseEvent> events = new ArrayList<>();
        events.add(new SIMACommonEvent("offline", "sys").setEventMethod("click"));
        // Calls the core directly with its own listener, so the test sees every upload outcome
        // rather than only error reports.
        SNLogManagerCore.getInstance().sendtoAll(events, new SIMAUploadTask.OnSIMAUploadListener() {
            @Override
            public void onSIMAUpload(boolean success, int resultModel, int resultCode) {
                calls.incrementAndGet();
                results.add(success);
            }
        });
        // Waits for the first outcome; the sleep and extra looper run then give a second outcome
        // time to arrive, so the check of exactly one call is meaningful.
        Uploads.waitUntil(() -> calls.get() > 0);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());
        // The only outcome must report failure.
        assertFalse(results.get(0));
    }
}
