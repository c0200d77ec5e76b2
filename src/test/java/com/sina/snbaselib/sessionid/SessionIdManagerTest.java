/*
 * Tests the SessionIdManager singleton: a 10-character session id stays the same while an activity
 * is in the foreground and is cleared on its own once the activity has stopped and the clock has
 * moved on, after which a new id is handed out. A second test only checks that ping can be started
 * and stopped twice in a row without throwing.
 */
package com.sina.snbaselib.sessionid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionIdManagerTest {

    @Test
    public void sessionIdLastsInTheForegroundAndExpiresInTheBackground() throws Exception {
        SessionIdManager manager = SessionIdManager.get();
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        String id = manager.getSessionId();
        assertEquals(10, id.length());

        // Moves Robolectric's clock 5 s; the real 200 ms sleep gives background work a chance to
        // run, yet the id must stay while the activity is resumed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Thread.sleep(200);
        assertEquals(id, manager.getSessionId());

        // 退到后台，超过过期时间后 sessionId 被清掉，下次取到新的
        page.pause().stop();
        // 3 s of fake time after the stop must be past the background expiry; the session info is
        // then polled for up to 5 s of real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        for (int i = 0; i < 50 && manager.getSessionIdInfo() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(manager.getSessionIdInfo());
        String next = manager.getSessionId();
        assertEquals(10, next.length());
        assertNotEquals(id, next);
        page.destroy();
    }

    @Test
    public void pingCanRestartAfterItWasStopped() {
        SessionIdManager.get().startPing();
        SessionIdManager.get().stopPing();
        // A second start after stopPing must not throw; the test passes if none of these calls
        // does.
        SessionIdManager.get().startPing();
        SessionIdManager.get().stopPing();
    }
}
