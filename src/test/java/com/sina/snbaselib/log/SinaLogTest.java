/*
 * Checks that SinaLog's overloads taking a Throwable, for levels e, w and crash, pass the level,
 * the message and the same Throwable instance to a sink registered with addLogImpl. The sink
 * records each call as an array of level, text and throwable, and the assertions read those arrays
 * by index.
 */
package com.sina.snbaselib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sina.snbaselib.log.base.ISinaLog;
import com.sina.snbaselib.log.base.T;
import com.sina.snbaselib.log.utils.SinaLogLevel;
import com.sina.snbaselib.log.utils.SinaLogMethodInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinaLogTest {

    /**
     * enable() returns true so the sink takes every entry; tag and method info are dropped and
     * each entry is stored as {level, text, throwable}.
     */
    private static class Sink implements ISinaLog {
        final List<Object[]> lines = new ArrayList<>();

        @Override
        public boolean enable() {
            return true;
        }

        @Override
        public void onLog(T tag, SinaLogLevel level, String text, Throwable throwable, SinaLogMethodInfo methodInfo) {
            lines.add(new Object[]{level, text, throwable});
        }
    }

    @Test
    public void throwableOverloadsDeliverTheThrowableToEachSink() {
        Sink sink = new Sink();
        SinaLog.addLogImpl(sink);
        Throwable boom = new IllegalStateException("boom");

        SinaLog.e(boom, "failed");
        SinaLog.w(boom, "warned");
        SinaLog.crash("tag", boom, "crashed");

        // Three entries for three calls means each call reached the sink exactly once.
        assertEquals(3, sink.lines.size());
        assertEquals(SinaLogLevel.e, sink.lines.get(0)[0]);
        assertEquals("failed", sink.lines.get(0)[1]);
        // assertSame checks the very instance is passed on, not only an equal message.
        assertSame(boom, sink.lines.get(0)[2]);
        assertEquals(SinaLogLevel.w, sink.lines.get(1)[0]);
        assertSame(boom, sink.lines.get(1)[2]);
        assertEquals(SinaLogLevel.crash, sink.lines.get(2)[0]);
        assertSame(boom, sink.lines.get(2)[2]);
    }
}
