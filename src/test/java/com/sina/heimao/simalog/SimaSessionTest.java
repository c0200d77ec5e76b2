/*
 * Checks that the log SDK sends a session start when an activity comes to the foreground. It also
 * checks that a session end is sent once the app has been in the background past
 * SNSessionMonitor.SESSION_TIMEOUT. Both events are read back from the mock log server.
 */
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
        // One successful response is queued for the session uploads.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(Uploads.takeEvent(server, "_SessionStart", null, null));

        // Moves the only activity to the background, then advances the main looper clock 1000 ms
        // past the session timeout so the end is sent.
        page.pause().stop();
        ShadowLooper.idleMainLooper(SNSessionMonitor.SESSION_TIMEOUT + 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(Uploads.takeEvent(server, "_SessionEnd", null, null));
        server.shutdown();
    }
}
