/*
 * Captures one log upload from a MockWebServer and unpacks it. The form-encoded body becomes the
 * envelope map, and its content field, Base64-decoded and then gunzipped, becomes a JSON array of
 * event objects. take runs the Robolectric main looper while polling the server, because the next
 * send only proceeds after the previous batch's callback is delivered on the main thread.
 * takeEvent and event search the decoded events by ek, and startLogServer does server start,
 * manager init and URL redirect in one call.
 */
package com.sina.heimao.simalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sina.simasdk.core.SNLogManagerCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * 测试辅助：日志服务器，以及解开一次日志上传（表单字段 + gzip/Base64 的事件数组）
 */
public class Uploads {
    /**
     * Every form field of the request body, with URL-decoded values; a field with no = maps to "".
     */
    public final Map<String, String> envelope = new HashMap<>();
    /**
     * Events in the order of the decoded JSON array.
     */
    public final List<JSONObject> events = new ArrayList<>();

    /**
     * 启动日志服务器，初始化事件日志（同意隐私协议后的启动）并让它上传到这里
     */
    public static MockWebServer startLogServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        SimaStatisticManager.get().init(RuntimeEnvironment.getApplication());
        // The URL is set after init, as in the test setUp.
        SNLogManagerCore.updateFullURL(server.url("/upload").toString());
        return server;
    }

    /**
     * 一边运行主线程消息一边等，最多 5 秒
     */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of looper idling plus a 50 ms sleep; done may be called up to 101
        // times, so it should have no side effects.
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checks the condition once more, so a condition that never came true fails the test
        // instead of returning quietly.
        assertTrue(done.call());
    }

    public static Uploads take(MockWebServer server) throws Exception {
        // 一边等一边运行主线程消息：上一批上传的回调要在主线程送达，发送才会继续
        RecordedRequest request = null;
        // Up to 200 polls of 50 ms each, about 10 seconds, with queued main-thread work run before
        // each poll.
        for (int i = 0; i < 200 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no upload reached the server", request);
        Uploads upload = new Uploads();
        for (String pair : request.getBody().readUtf8().split("&")) {
            // A limit of 2 splits only at the first =, so "content=ab==" gives key content and
            // value "ab==".
            String[] kv = pair.split("=", 2);
            // Values are URL-decoded here, before the content field is Base64-decoded below.
            upload.envelope.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        // A body with no content field gives null here and fails with an exception instead of
        // returning an upload.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
                Base64.getDecoder().decode(upload.envelope.get("content"))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the decompressed bytes until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The decompressed text must be a JSON array; anything else throws JSONException.
        JSONArray array = new JSONArray(out.toString("UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            upload.events.add(array.getJSONObject(i));
        }
        return upload;
    }

    /**
     * 读上传直到出现名为 ek 的事件（attrKey 不为 null 时还要属性 attrKey 等于 attrValue），每读一次再排一个成功回复；
     * 读了 5 次还没有时返回 null
     */
    public static JSONObject takeEvent(MockWebServer server, String ek, String attrKey, String attrValue) throws Exception {
        // Reads up to 5 uploads, and each take can wait about 10 seconds; the caller must have
        // queued a reply for the first upload.
        for (int i = 0; i < 5; i++) {
            Uploads upload = take(server);
            // The upload just taken was answered by an earlier reply, so this success reply is for
            // the next batch.
            server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"code\":0}"));
            for (JSONObject event : upload.events) {
                JSONObject attrs = event.optJSONObject("attribute");
                // When attrKey is non-null, attrValue must be non-null too, because equals is
                // called on it; an event without attribute never matches an attribute filter.
                if (ek.equals(event.optString("ek")) && (attrKey == null
                        || (attrs != null && attrValue.equals(attrs.optString(attrKey))))) {
                    return event;
                }
            }
        }
        return null;
    }

    /** 找不到时返回 null */
    public JSONObject event(String ek) {
        // Returns the first match; optString gives "" for a missing ek, so such events only match
        // an empty ek.
        for (JSONObject event : events) {
            if (ek.equals(event.optString("ek"))) {
                return event;
            }
        }
        return null;
    }
}
