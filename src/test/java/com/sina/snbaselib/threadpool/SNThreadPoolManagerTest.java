/*
 * Tests the SNThreadPoolManager singleton: plain execute and submit, a named single thread, its
 * Handler, a full pool cancelling rejected futures, and startService passing an intent to an
 * IntentServiceTrans. Latches and future waits carry 5-second timeouts, so a task that never runs
 * fails the test instead of hanging it.
 */
package com.sina.snbaselib.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SNThreadPoolManagerTest {
    private final SNThreadPoolManager manager = SNThreadPoolManager.getInstance();

    @Test
    public void tasksRunOffTheCallingThread() throws Exception {
        // Count 3 covers the execute task, the single-thread task and the handler post; submit is
        // checked through its future.
        final CountDownLatch ran = new CountDownLatch(3);
        final AtomicReference<String> singleThreadName = new AtomicReference<>();
        manager.execute("task", new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        });

        Future<Integer> future = manager.submit("sum", new Callable<Integer>() {
            @Override
            public Integer call() {
                return 1 + 2;
            }
        });
        assertEquals(Integer.valueOf(3), future.get(5, TimeUnit.SECONDS));
        // An empty name with a null Callable gives null rather than a Future.
        assertNull(manager.submit("", null));

        // The thread made here is named "SNTHREAD_" plus the given name, as the later assertion
        // shows, and execute with that name runs on it.
        manager.makeSingleThread("single");
        manager.execute("single", "task", new Runnable() {
            @Override
            public void run() {
                singleThreadName.set(java.lang.Thread.currentThread().getName());
                ran.countDown();
            }
        });

        manager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("SNTHREAD_single", singleThreadName.get());
    }

    /** 线程池满了：被拒的任务取消，不让取结果的人一直等 */
    @Test
    public void aTaskRejectedByAFullPoolIsCancelled() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Callable<Integer> waiting = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                release.await();
                return 1;
            }
        };
        Future<Integer> last = null;
        // Submits tasks that all block on release, up to 20000, stopping as soon as a returned
        // future is already done; a future cancelled on rejection is done at once. release then
        // frees the blocked tasks, and the last future must be the cancelled one.
        for (int i = 0; i < 20000 && (last == null || !last.isDone()); i++) {
            last = manager.submit("full", waiting);
        }
        release.countDown();
        assertTrue(last.isCancelled());
    }

    @Test
    public void startServiceHandsTheIntentToItsListener() throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        final AtomicReference<Intent> received = new AtomicReference<>();
        IntentServiceTrans trans = new IntentServiceTrans("upload") {
            @Override
            protected void onHandleIntent(Intent intent) {
                received.set(intent);
                handled.countDown();
            }
        };
        Intent intent = new Intent("action.upload");
        // The intent must reach onHandleIntent as the same object, checked with assertSame.
        manager.startService("upload", intent, trans);

        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertSame(intent, received.get());
    }
}
