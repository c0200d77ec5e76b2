/*
 * Robolectric tests for the base library's utilities as set up by the app's own startup:
 * preferences, the daily file log and removal of expired log files, the persisted device id,
 * server time fetched over HTTP, location, and smaller helpers. Several of these work on
 * background threads, so the tests poll up to 50 times with 100 ms sleeps (about five seconds)
 * through waitForText and waitForServerTimeNear before asserting. Server time uses a MockWebServer
 * whose address is written into the static ServerTimeUtil.timeHost and cleared afterwards.
 */
package com.sina.snbaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sina.snbaselib.log.utils.LocalLogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class BaseLibTest {

    @Test
    public void appStartGivesTheUtilitiesTheirContext() {
        // WXApplication 调用 SNBaseLibManager.init，工具类才能拿到 SharedPreferences
        SharedPreferenceUtils.putString("base_test", "key", "value");
        assertEquals("value", SharedPreferenceUtils.getString("base_test", "key", null));
    }

    @Test
    public void dailyFileLogWritesEveryEntryOnFlush() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalLogUtils.saveLogToFile(LocalLogUtils.LogLevel.i, null, "first line");
        LocalLogUtils.saveLogToFile(LocalLogUtils.LogLevel.e, new IllegalStateException("boom"), "second line");
        // Entries may be buffered; the flush pushes them out and the writing may finish on another
        // thread, hence the polling read that follows.
        LocalLogUtils.flushLogCache();

        // waitForText joins every file in the log directory, so the test needs no knowledge of the
        // current day's file name.
        String text = waitForText(LocalLogUtils.getLogDirectory(), "second line");
        assertTrue(text.contains("first line"));
        // The throwable's toString must appear next to the message, so exceptions are written into
        // the log file too.
        assertTrue(text.contains("IllegalStateException: boom"));

        // A file named in the daily log pattern with a long-past day must count as expired;
        // deletion is asynchronous, so existence is polled up to 50 times at 100 ms.
        File old = new File(LocalLogUtils.getLogDirectory(), "log_2000-01-01.log");
        assertTrue(old.createNewFile());
        LocalLogUtils.deleteExpiredLogFilesAsync();
        for (int i = 0; i < 50 && old.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(old.exists());
    }

    @Test
    public void deviceIdIsStableAcrossReadsAndAppStarts() throws Exception {
        String first = TokenUtil.getTheOnlyIdentity();
        assertFalse(first.isEmpty());
        assertEquals(first, TokenUtil.getTheOnlyIdentity());

        // 新进程：内存里的值都没有了，只剩存储
        for (String name : new String[]{"sTheOnlyIdentity", "sTheOnlyIdentityV1", "sDeviceIdV1", "device_serial_2"}) {
            // Reflection clears the static fields to imitate a new process: the two sTheOnly*
            // fields get empty strings and the other two get null.
            Field field = TokenUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.startsWith("sTheOnly") ? "" : null);
        }
        // With the in-memory values cleared, the same id must come back from storage.
        assertEquals(first, TokenUtil.getTheOnlyIdentity());
    }

    @Test
    public void serverTimeFollowsTheServerAndSurvivesAFailedFetch() throws Exception {
        MockWebServer server = new MockWebServer();
        // One hour (3600 s) ahead of the device clock, so the assertions can tell the server's
        // time from the local one.
        long serverSeconds = System.currentTimeMillis() / 1000 + 3600;
        server.enqueue(new MockResponse().setBody("{\"t\": " + serverSeconds + "}"));
        // The second fetch gets HTTP 500 to check that a failure keeps the earlier server time.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // The trailing slash is stripped so that host plus path gives the "/time" request asserted
        // below.
        ServerTimeUtil.timeHost = server.url("").toString().replaceAll("/$", "");
        try {
            SNBaseLibManager.getInstance().refreshServerTime();
            // takeRequest blocks until the first fetch reaches the server; the wait then lets the
            // result be stored.
            server.takeRequest();
            waitForServerTimeNear(serverSeconds);

            SNBaseLibManager.getInstance().refreshServerTime();
            assertEquals("/time", server.takeRequest().getPath());
            // Gives the failed fetch time to finish; the time must still be within 2 s of the
            // first response.
            Thread.sleep(300);
            assertTrue(Math.abs(SNBaseLibManager.getInstance().getServerTime() - serverSeconds) <= 2);
        } finally {
            // Resets the static host and stops the server even when an assertion fails, so later
            // tests don't reach a dead address.
            ServerTimeUtil.timeHost = null;
            server.shutdown();
        }
    }

    @Test
    public void locationComesFromTheSystemLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // The first result is ignored; the main looper is idled before reading again, so the
        // location is expected to arrive through work posted to the main thread.
        SNBaseLibManager.getInstance().getLatitude();
        ShadowLooper.idleMainLooper();
        assertEquals(39.9, SNBaseLibManager.getInstance().getLatitude(), 1e-6);
        assertEquals(116.4, SNBaseLibManager.getInstance().getLongitude(), 1e-6);
    }

    @Test
    public void helpersKeepWorking() throws Exception {
        // Key and IV are 16 ASCII characters each, i.e. 16 bytes; the round trip includes Chinese
        // text to cover multi-byte characters.
        String cipher = AESUtil.aesEncryptString("明文 text", "0123456789abcdef", "fedcba9876543210");
        assertNotEquals("明文 text", cipher);
        assertEquals("明文 text", AESUtil.aesDecryptString(cipher, "0123456789abcdef", "fedcba9876543210"));

        // The bitmap must be exactly the requested 200 by 200 pixels.
        Bitmap qr = ZXingUtils.createQRImage("https://example.com", 200);
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.txt");
        Files.write(src.toPath(), "内容".getBytes(StandardCharsets.UTF_8));
        File dest = new File(dir, "dest.txt");
        FileUtils.copy(src, dest);
        assertEquals("内容", FileUtils.readFileToString(dest));

        // 内容里没有关键字：原样返回文字
        assertEquals("没有关键字", SNTextUtils.getImgSpannableStr("没有关键字", "[图]", new ColorDrawable()).toString());

        // 在 Wi-Fi 上：只需网络状态权限，不需要电话权限
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is denied while ACCESS_NETWORK_STATE is granted, so isWifi must work
        // from network state alone.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isWifi());
    }

    /**
     * Polls up to 50 times at 100 ms until the stored server time is within 2 s of the expected
     * value; on timeout the exact assertEquals fails and shows both numbers.
     */
    private static void waitForServerTimeNear(long serverSeconds) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (Math.abs(SNBaseLibManager.getInstance().getServerTime() - serverSeconds) <= 2) {
                return;
            }
            Thread.sleep(100);
        }
        assertEquals(serverSeconds, SNBaseLibManager.getInstance().getServerTime());
    }

    /**
     * Each round clears the builder and rereads every file, so old content is not counted twice;
     * listFiles gives null while the directory does not yet exist. The final assertion uses the
     * gathered text as its message.
     */
    private static String waitForText(File dir, String expected) throws Exception {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            all.setLength(0);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
            if (all.indexOf(expected) >= 0) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue(all.toString(), all.indexOf(expected) >= 0);
        return all.toString();
    }
}
