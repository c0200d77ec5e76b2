/*
 * Sends requests through the HTTP adapter registered with the Weex engine. It checks both what
 * reaches a MockWebServer and what the adapter reports to its OnHttpListener. send builds a
 * WXRequest with one header taken from paramMap, blocks on the listener's latch until
 * onHttpFinish, and returns the recorded callbacks. The tests cover status, headers and body for
 * GET and POST, requests without a body and GET with a body, and a "-1" status with an error
 * message for a cut response body and for a refused connection.
 */
package com.sina.heimao.zchttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WXHttpAdapterTest {

    /** 记下引擎收到的回调 */
    private static class Listener implements IWXHttpAdapter.OnHttpListener {
        /**
         * Released only by onHttpFinish; send fails if that does not happen within 10 seconds.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * Stays 0 if onHeadersReceived is never called.
         */
        int headerStatus;
        Map<String, List<String>> headers;
        /**
         * Written on the adapter's thread and read after the latch await; the latch makes writes
         * done before countDown visible to the test thread.
         */
        WXResponse response;

        @Override
        public void onHttpStart() {
        }

        @Override
        public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            headerStatus = statusCode;
            this.headers = headers;
        }

        @Override
        public void onHttpUploadProgress(int uploadProgress) {
        }

        @Override
        public void onHttpFinish(WXResponse response) {
            this.response = response;
            finished.countDown();
        }
    }

    private static Listener send(String method, String url, String body) throws Exception {
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = method;
        request.body = body;
        // The test expects this entry to be sent as the request header X-Page.
        request.paramMap = Collections.singletonMap("X-Page", "home");
        Listener listener = new Listener();
        // 应用启动时装给引擎的适配器
        WXSDKEngine.getHttpAdapter().sendRequest(request, listener);
        // Returns only once the adapter has finished, so the server request and all listener
        // fields are ready to read.
        assertTrue(listener.finished.await(10, TimeUnit.SECONDS));
        return listener;
    }

    @Test
    public void getAndPostReachTheServerAndAnswerTheListener() throws Exception {
        MockWebServer server = new MockWebServer();
        // Replies are served in queue order: the first answers the GET, the second the POST.
        server.enqueue(new MockResponse().setBody("hello").addHeader("X-Reply", "yes"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("created"));
        server.start();

        Listener get = send("GET", server.url("/a").toString(), null);
        RecordedRequest first = server.takeRequest();
        assertEquals("home", first.getHeader("X-Page"));
        // Only the presence of SN-REQID is checked, since its value is not fixed.
        assertNotNull(first.getHeader("SN-REQID"));
        assertEquals(200, get.headerStatus);
        assertEquals("yes", get.headers.get("X-Reply").get(0));
        // The response carries the status as a String, while onHeadersReceived gave the int 200.
        assertEquals("200", get.response.statusCode);
        assertEquals("hello", new String(get.response.originalData, StandardCharsets.UTF_8));

        Listener post = send("POST", server.url("/b").toString(), "a=1");
        RecordedRequest second = server.takeRequest();
        assertEquals("POST", second.getMethod());
        assertEquals("a=1", second.getBody().readUtf8());
        assertEquals("201", post.response.statusCode);
        assertEquals("created", new String(post.response.originalData, StandardCharsets.UTF_8));

        // 没有请求体的 POST 发出空的请求体；带请求体的 GET 不带它发出
        server.enqueue(new MockResponse());
        // One reply each for the bodiless POST and the GET with a body below.
        server.enqueue(new MockResponse());
        assertEquals("200", send("POST", server.url("/c").toString(), null).response.statusCode);
        // The POST goes out with a body of size 0.
        assertEquals(0, server.takeRequest().getBodySize());
        assertEquals("200", send("GET", server.url("/d").toString(), "a=1").response.statusCode);
        // The body supplied with GET does not change its method.
        assertEquals("GET", server.takeRequest().getMethod());
        server.shutdown();
    }

    @Test
    public void refusedConnectionOrCutBodyGivesMinusOneAndTheMessage() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 100000-byte body with a disconnect partway through, so the status line arrives but
        // reading the body fails.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[100000]))
                .setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        String url = server.url("/gone").toString();
        // A cut body is reported as "-1", not as the 200 that was received.
        assertEquals("-1", send("GET", url, null).response.statusCode);
        // After shutdown, the same URL refuses connections, which is the second failure case.
        server.shutdown();

        Listener listener = send("GET", url, null);
        assertEquals("-1", listener.response.statusCode);
        // The message is also the assertion text, so a failure shows what the adapter reported.
        assertTrue(listener.response.errorMsg, listener.response.errorMsg.contains("Failed to connect"));
    }
}
