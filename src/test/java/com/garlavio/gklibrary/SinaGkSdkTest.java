/*
 * Robolectric tests for the GK and QE SDK against one mock server. Its dispatcher records every
 * request and answers by path: the gk and qe match paths get fixed hit replies, and other paths
 * succeed unless exposureFailures has failures left. setUp points GKUrl at the server, clears the
 * cached preferences handle and restarts the SDK. Each test then triggers refreshes, parameter
 * resets or one-off requests. It polls for the expected requests or cached values and checks the
 * recorded query parameters and bodies.
 */
package com.garlavio.gklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavio.gklibrary.api.GKUrl;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.cache.GKCache;
import com.garlavio.gklibrary.cache.GKCacheManager;
import com.garlavio.gklibrary.cache.GKHelper;
import com.garlavio.gklibrary.cache.QEHelper;
import com.garlavio.gklibrary.core.GkManagerCore;
import com.garlavio.gklibrary.exposure.QEExposure;
import com.sina.heimao.simalog.GarlaVioGKHelper;
import com.sina.heimao.simalog.GarlaVioGkConfig;
import com.sina.heimao.simalog.Uploads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SinaGkSdkTest {
    /**
     * Hit reply for id r737 with a true result, a style conf of new and sysconf launch 0.
     */
    private static final String GK_REPLY = "{\"code\":0,\"hit\":{\"r737\":{\"response\":{\"result\":true,"
            + "\"conf\":{\"style\":\"new\"},\"sysconf\":{\"launch\":\"0\"}}}}}";
    /**
     * Hit reply for id r436 with hit response r436_b and conf group b. The tests look for r436_b
     * in the stored data and in exposure bodies.
     */
    private static final String QE_REPLY = "{\"code\":0,\"hit\":{\"r436\":{\"id\":\"r436\",\"hitresp\":\"r436_b\","
            + "\"conf\":{\"group\":\"b\"},\"sysconf\":{\"launch\":\"0\"}}}}";

    /**
     * Copy-on-write because the dispatcher adds entries from server threads while test threads
     * iterate over the list.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Number of non-match requests to fail with 500 before replies succeed. getAndDecrement takes
     * it below zero, and any value of zero or less means succeed.
     */
    private final AtomicInteger exposureFailures = new AtomicInteger();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                if (path.startsWith("/gk/match")) {
                    return new MockResponse().setBody(GK_REPLY);
                } else if (path.startsWith("/qe/match")) {
                    return new MockResponse().setBody(QE_REPLY);
                } else if (exposureFailures.getAndDecrement() > 0) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
        // The trailing slash is removed from the server root, leaving scheme, host and port for
        // the host setting.
        GKUrl.GK_HOST_HTTP = server.url("").toString().replaceAll("/$", "");
        // 每个用例都是一次新安装：缓存文件跟着这个用例的应用
        java.lang.reflect.Field prefs = GKCache.class.getDeclaredField("SHARED_PREFERENCES");
        prefs.setAccessible(true);
        // Setting the static field to null drops the handle left from the previous test.
        prefs.set(null, null);
        restartSdk();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest request(String pathPrefix, int index) {
        int seen = 0;
        for (RecordedRequest request : requests) {
            // seen counts only requests with a matching path, so index 1 means the second request
            // under that prefix.
            if (request.getPath().startsWith(pathPrefix) && seen++ == index) {
                return request;
            }
        }
        return null;
    }

    /** 模拟进程重启：SDK 的单例都重新创建，只剩本地缓存 */
    private static void restartSdk() throws Exception {
        // Each pair names a class and its static singleton field. A leftover singleton would carry
        // in-memory state across the simulated restart.
        Object[][] singletons = {{SinaGkSdk.class, "instance"}, {GkManagerCore.class, "sInstance"},
                {GKCacheManager.class, "sInstance"}, {GKHelper.class, "sInstance"},
                {QEHelper.class, "sInstance"}, {QEExposure.class, "instance"}};
        for (Object[] singleton : singletons) {
            java.lang.reflect.Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // init runs after the clearing, so the new singletons start from the local cache alone.
        SinaGkSdk.getInstance().init(RuntimeEnvironment.getApplication(), new GarlaVioGkConfig());
    }

    @Test
    public void refreshFetchesSwitchesAndExperimentsThatSurviveARestart() throws Exception {
        SinaGkSdk.getInstance().refresh(2);

        // Both values are polled together because the two match replies arrive separately. The
        // defaults false and a are what a read returns before data arrives.
        Uploads.waitUntil(() -> GarlaVioGKHelper.getGKValue("r737", false)
                && "b".equals(GarlaVioGKHelper.getQeValue("r436", "group", "a")));
        assertEquals("new", GarlaVioGKHelper.getGKConfValue("r737", "style"));
        RecordedRequest gk = request("/gk/match", 0);
        // The first GK request must carry id r737 and the expected from and platform values.
        assertEquals("r737", gk.getRequestUrl().queryParameter("id"));
        assertEquals("heimaotousu", gk.getRequestUrl().queryParameter("from"));
        assertEquals("android", gk.getRequestUrl().queryParameter("platform"));
        assertEquals("r436", request("/qe/match", 0).getRequestUrl().queryParameter("id"));

        // After the restart only cached data remains, so these reads show that the values were
        // persisted.
        restartSdk();
        assertTrue(GarlaVioGKHelper.getGKValue("r737", false));
        assertEquals("b", GarlaVioGKHelper.getQeValue("r436", "group", "a"));
    }

    @Test
    public void readingAnExperimentUploadsItsExposureAndRetriesAFailure() throws Exception {
        // The first exposure upload gets a 500, so a second upload has to follow.
        exposureFailures.set(1);
        SinaGkSdk.getInstance().refresh(2);
        // 等实验数据到了再读，读之前不记曝光
        Uploads.waitUntil(() -> String.valueOf(GKCache.getQEData()).contains("r436_b"));
        // 存盘之后紧接着放进内存
        Thread.sleep(300);
        assertEquals("b", GarlaVioGKHelper.getQeValue("r436", "group", "a"));

        // The failed exposure and its retry must both carry the r436_b hit response.
        Uploads.waitUntil(() -> request("/qe/exposure", 1) != null);
        String first = request("/qe/exposure", 0).getBody().readUtf8();
        String retry = request("/qe/exposure", 1).getBody().readUtf8();
        assertTrue(first, first.contains("r436_b"));
        assertTrue(retry, retry.contains("r436_b"));
    }

    @Test
    public void oneOffRequestAnswersTheCallbackWithoutTouchingTheCache() throws Exception {
        final AtomicReference<Map<String, GkItemBean.HitRes>> result = new AtomicReference<>();
        // The one-off result reaches the callback, and getGkData staying null shows that the
        // result was not cached.
        SinaGkSdk.getInstance().requestGKIdsWithParams(Collections.singleton("r737"), null, result::set);
        Uploads.waitUntil(() -> result.get() != null);
        assertTrue(result.get().get("r737").response.result);
        assertNull(SinaGkSdk.getInstance().getGkData("r737"));

        final AtomicInteger nullAnswers = new AtomicInteger();
        // An empty id set must answer with null. The count is checked right after the call, so the
        // answer is expected synchronously.
        SinaGkSdk.getInstance().requestGKIdsWithParams(Collections.<String>emptySet(), null, hits -> {
            if (hits == null) {
                nullAnswers.incrementAndGet();
            }
        });
        assertEquals(1, nullAnswers.get());
    }

    @Test
    public void changedCommonParamMakesANewRequest() throws Exception {
        // Changing a common parameter is expected to send both match requests without an explicit
        // refresh.
        SinaGkSdk.getInstance().resetParams("weiboUid", "u2");
        Uploads.waitUntil(() -> request("/gk/match", 0) != null && request("/qe/match", 0) != null);
    }

    @Test
    public void idsTheServerDidNotReturnAreStillAskedForAfterAFullRefresh() throws Exception {
        // r999 is requested although the server never returns it. The GK request at index 2 must
        // still ask for both r999 and r737.
        SinaGkSdk.getInstance().appendGKIds("r999");
        SinaGkSdk.getInstance().refresh(2);
        Uploads.waitUntil(() -> GarlaVioGKHelper.getGKValue("r737", false));
        SinaGkSdk.getInstance().refresh(2);
        Uploads.waitUntil(() -> request("/gk/match", 2) != null);
        String ids = request("/gk/match", 2).getRequestUrl().queryParameter("id");
        assertTrue(ids, ids.contains("r999") && ids.contains("r737"));
    }
}
