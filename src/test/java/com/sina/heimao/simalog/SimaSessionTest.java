package com.sina.heimao.simalog;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.sina.simasdk.core.session.SNSessionMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SimaSessionTest {

    @Test
    public void sessionStartsInTheForegroundAndEndsAfterTheBackgroundTimeout() throws Exception {
        MockWebServer server = Uploads.startLogServer();
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        }

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(takeUntil(server, "_SessionStart"));

        page.pause().stop();
        ShadowLooper.idleMainLooper(SNSessionMonitor.SESSION_TIMEOUT + 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(takeUntil(server, "_SessionEnd"));
        server.shutdown();
    }

    /** 依次读上传，直到出现名为 ek 的事件 */
    private static Object takeUntil(MockWebServer server, String ek) throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Uploads upload = Uploads.take(server);
            if (upload.event(ek) != null) {
                return upload.event(ek);
            }
        }
        return null;
    }
}
