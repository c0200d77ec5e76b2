package com.sina.heimao.simalog;

import static org.junit.Assert.assertNotNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * 测试辅助：解开一次日志上传（表单字段 + gzip/Base64 的事件数组）
 */
class Uploads {
    final Map<String, String> envelope = new HashMap<>();
    final List<JSONObject> events = new ArrayList<>();

    static Uploads take(MockWebServer server) throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no upload reached the server", request);
        Uploads upload = new Uploads();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            upload.envelope.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
                Base64.getDecoder().decode(upload.envelope.get("content"))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        JSONArray array = new JSONArray(out.toString("UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            upload.events.add(array.getJSONObject(i));
        }
        return upload;
    }

    /** 找不到时返回 null */
    JSONObject event(String ek) {
        for (JSONObject event : events) {
            if (ek.equals(event.optString("ek"))) {
                return event;
            }
        }
        return null;
    }
}
