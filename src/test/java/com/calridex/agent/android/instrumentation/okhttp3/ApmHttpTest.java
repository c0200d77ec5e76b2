/*
 * Robolectric tests for OkHttp instrumentation. A client with the APM network interceptor and
 * event listener calls a mock API server. A second mock server receives the uploads, and the tests
 * read the resulting _network or _error events from them. setUp starts both servers and the agent
 * with check logging on and one host rule with instant configs. Each test makes one call and
 * inspects the event attributes. The success case also waits for the path to appear in the network
 * check log.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calridex.agent.android.ApmConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.harvest.checklog.CheckConstant;
import com.sina.heimao.simalog.Uploads;
import com.sina.simasdk.cache.db.table.InstantTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ApmHttpTest {
    private MockWebServer logServer;
    private MockWebServer api;
    // 与 WXHttpAdapter 的客户端相同的装配
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new OkHttpApmInterceptor())
            .eventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    return new OkHttpEventListener();
                }
            })
            .build();

    @Before
    public void setUp() throws Exception {
        logServer = Uploads.startLogServer();
        // One success reply is queued for the first upload; apmEvent queues more as they are
        // needed.
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        api = new MockWebServer();
        api.start();
        // The host rule uses .* for both patterns, so every call made by these tests falls under
        // it.
        ApmConfig.LogConfig instant = new ApmConfig.LogConfig(1, "instant");
        SinaAppAgent.start(RuntimeEnvironment.getApplication(), new ApmConfig()
                .setApmSwitch(1)
                .setCheckLogEnabled(true)
                .setHostConfigList(Collections.singletonList(
                        new ApmConfig.HostConfig(".*", ".*", instant, instant))));
    }

    @After
    public void tearDown() throws Exception {
        api.shutdown();
        logServer.shutdown();
    }

    private void call(String path) throws IOException {
        // The request is built through OkHttp3Instrumentation.build, so that step is part of the
        // path under test.
        Request request = OkHttp3Instrumentation.build(new Request.Builder().url(api.url(path)));
        try (Response response = client.newCall(request).execute()) {
            // Reading the whole body lets the response complete before try-with-resources closes
            // it.
            response.body().string();
        }
    }

    private JSONObject apmEvent(String ek) throws Exception {
        // Looks at up to five uploads and returns the first matching event's attributes, or null.
        // After an upload without the event, a fresh reply is queued so the next upload can
        // arrive.
        for (int i = 0; i < 5; i++) {
            JSONObject event = Uploads.take(logServer).event(ek);
            // 等上传的回调处理完，下一次发送才不会被挡住
            Uploads.waitUntil(() -> InstantTable.getInstance().getCount() == 0);
            if (event != null) {
                return event.getJSONObject("attribute");
            }
            logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        }
        return null;
    }

    @Test
    public void successfulCallIsMeasuredAndWrittenToTheCheckLog() throws Exception {
        api.enqueue(new MockResponse().setBody("hello apm"));
        call("/ok");

        JSONObject attrs = apmEvent("_network");
        assertNotNull(attrs);
        assertEquals(api.url("/ok").toString(), attrs.getString("request_url"));
        // 9 is the byte length of the body hello apm.
        assertEquals(9, attrs.getLong("data_size"));
        assertTrue(attrs.getLong("request_stime") > 0);
        assertTrue(attrs.getLong("receipt_etime") >= attrs.getLong("request_stime"));
        // The reported request id must equal the SN-REQID header that the API server actually
        // received.
        assertEquals(api.takeRequest().getHeader("SN-REQID"), attrs.getString("request_id"));

        // The check log is written asynchronously, so the test polls until the file exists and
        // contains the path.
        File checkLog = new File(CheckConstant.CHECK_DIR, CheckConstant.CHECK_NET_FILE);
        Uploads.waitUntil(() -> checkLog.exists()
                && new String(Files.readAllBytes(checkLog.toPath()), StandardCharsets.UTF_8).contains("/ok"));
    }

    @Test
    public void serverErrorGivesAnErrorEvent() throws Exception {
        // A 500 reply still completes the call normally. The error event carries the code as the
        // string 500.
        api.enqueue(new MockResponse().setResponseCode(500));
        call("/broken");

        JSONObject attrs = apmEvent("_error");
        assertNotNull(attrs);
        assertEquals("500", attrs.getString("http_code"));
        assertTrue(attrs.getString("request_url").endsWith("/broken"));
    }

    @Test
    public void refusedConnectionGivesAnErrorEventWithTheException() throws Exception {
        // The URL is taken before shutdown, so the call then targets a port with nothing listening
        // and fails to connect.
        String url = api.url("/gone").toString();
        api.shutdown();
        try {
            call("/gone");
            fail();
        } catch (IOException expected) {
            // 连接被拒
        }

        JSONObject attrs = apmEvent("_error");
        assertNotNull(attrs);
        // The error type is the simple class name of the connection failure.
        assertEquals("ConnectException", attrs.getString("error_type"));
        assertEquals(url, attrs.getString("request_url"));
    }
}
