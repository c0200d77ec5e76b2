/*
 * Drives an APK update from a page module call through download, progress notification and install
 * intent against a MockWebServer that serves a 40000-byte body. awaitPosted waits for the
 * background download without running main-thread tasks. This lets the test step the main looper
 * by hand: one task to show the progress notification, then the rest to finish the update and
 * start the installer. The same manager is then run again with chunked transfer and with a 404 to
 * check how each ends.
 */
package com.sina.heimao.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.heimao.R;
import com.sina.heimao.receiver.UpgradeReceiver;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateManagerTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The path the download is expected to write to: the root of the app's external files
        // directory.
        apk = new File(app.getExternalFilesDir(""), "com.sina.heimao.apk");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** 等下载线程把结果交给主线程，不执行主线程上的任务 */
    private void awaitPosted(File file) throws Exception {
        // Fails unless the download request reaches the server within 10 seconds.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS) != null);
        long end = System.currentTimeMillis() + 10000;
        // With a file, waits until it exists; with null, waits until the download thread has
        // queued work on the main looper. Either wait is capped at 10 seconds.
        while ((file != null ? !file.exists() : Shadows.shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Extra time for the download thread to finish writing and post its results after the file
        // first appears.
        Thread.sleep(200);
    }

    @Test
    public void upgradeShowsProgressInstallsThroughTheFileProviderAndEndsOnFailure() throws Exception {
        byte[] body = new byte[40000];
        // One non-zero byte at offset 123 makes the byte comparison catch shifted or truncated
        // content, which an all-zero body would hide.
        body[123] = 7;
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        ApkUpdateManager manager = ApkUpdateManager.getInstance();
        // 页面经 version 模块开始更新
        WXSDKEngine.callModuleMethod(new WXSDKInstance(app), "version", "upgrade", server.url("/heimao.apk").toString());
        // Checked right after the module call, before any main-thread task has run.
        assertTrue(manager.isDownloading());
        awaitPosted(apk);
        assertArrayEquals(body, FileUtils.readFileToByteArray(apk));

        // 下载中点通知不安装
        new UpgradeReceiver().onReceive(app, new Intent());
        // No activity may start while the download is still marked as running.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs exactly one queued main-thread task, which the next lines expect to have shown the
        // progress notification.
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // Inflates the notification's RemoteViews to read the rate text; for example "已下载100%"
        // matches the pattern.
        TextView rate = shown.get(0).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.rate);
        assertTrue(rate.getText().toString().matches("已下载\\d+%"));
        // Kept to be tapped later, after the notification itself is gone.
        PendingIntent tap = shown.get(0).contentIntent;

        // Running the remaining tasks ends the download: the flag clears, the notification is
        // cancelled and the install intent starts.
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isDownloading());
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI under the file provider's apk path, not as a
        // file URI.
        assertEquals(Uri.parse("content://com.sina.heimao.fileprovider/apk/com.sina.heimao.apk"), install.getData());

        // 下载完后点通知安装
        tap.send();
        ShadowLooper.idleMainLooper();
        // Tapping the kept notification intent after the download starts the same install URI
        // again.
        assertEquals(install.getData(), Shadows.shadowOf(app).getNextStartedActivity().getData());

        // 分块传输（长度未知）：照样写下整个安装包并安装
        apk.delete();
        // Chunked in 4096-byte pieces, so the response has no Content-Length and the progress
        // total is unknown.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(body), 4096));
        manager.upgrade(app, server.url("/heimao.apk").toString());
        awaitPosted(apk);
        ShadowLooper.idleMainLooper();
        // The whole body must still be written, and the same install URI started.
        assertArrayEquals(body, FileUtils.readFileToByteArray(apk));
        assertEquals(install.getData(), Shadows.shadowOf(app).getNextStartedActivity().getData());

        // 404：更新结束，不安装
        apk.delete();
        server.enqueue(new MockResponse().setResponseCode(404));
        manager.upgrade(app, server.url("/heimao.apk").toString());
        // No file is expected, so this waits for the failure to be posted to the main looper
        // instead.
        awaitPosted(null);
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isDownloading());
        // A 404 must leave no file behind and start no activity.
        assertFalse(apk.exists());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
