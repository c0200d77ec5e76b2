/*
 * Drives the launch-ad activity under Robolectric and checks where it sends the user next, with
 * its picture served by a local MockWebServer. Each case builds the activity from an intent made
 * by adIntent and waits for the fullscreen image to get a drawable. It then lets the countdown
 * run, skips, taps the ad button or presses back, and reads the next started activity through
 * SplashActivityTest.waitForStart. The late and failing picture cases hold back the server's reply
 * until the user has left, then run the looper long enough for any second navigation to show up.
 */
package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sina.heimao.simalog.Uploads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {

    /**
     * The extras are the ones the ad page is tested on: the image URL, a launch flag given as the
     * string "true", type "1" and a target link; the view case expects the flag and link to be
     * passed on.
     */
    private static Intent adIntent(String img) {
        return new Intent().putExtra("img", img).putExtra("adLaunchTag", "true")
                .putExtra("type", "1").putExtra("link", "https://example.com/ad");
    }

    /**
     * The image arrives off the main thread, so the loop alternates sleeping with draining the
     * main looper until the ImageView has a drawable; 100 rounds of 50 ms cap the wait at about 5
     * seconds before the assertion fails.
     */
    static void waitForImage(LaunchAd ad) throws InterruptedException {
        ImageView image = ad.findViewById(R.id.ad_fullscreen);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(image.getDrawable());
    }

    /**
     * A real 2x2 PNG is encoded so the image loader has something it can decode; each call builds
     * a new response because the server hands out each queued response once.
     */
    static MockResponse picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
    }

    /**
     * Responses are queued before start, so the first count requests each get a picture; with
     * count 0 a request stays pending until the test enqueues one or shuts the server down.
     */
    private static MockWebServer imageServer(int count) throws Exception {
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < count; i++) {
            server.enqueue(picture());
        }
        server.start();
        return server;
    }

    @Test
    public void adShowsItsImageThenOpensTheHomeOrItsTarget() throws Exception {
        // Four pictures, one for each LaunchAd built below, since each one requests /a.png itself.
        MockWebServer images = imageServer(4);
        MockWebServer logServer = Uploads.startLogServer();
        // One queued reply for the log upload that the skip triggers.
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));

        // 三秒后进入主页
        LaunchAd timed = Robolectric.buildActivity(LaunchAd.class, adIntent(images.url("/a.png").toString())).setup().get();
        waitForImage(timed);
        // Moving the main looper's clock on by three seconds lets the countdown run out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainTabActivity.class.getName(), SplashActivityTest.waitForStart(timed).getComponent().getClassName());

        // 跳过
        LaunchAd skipped = Robolectric.buildActivity(LaunchAd.class, adIntent(images.url("/a.png").toString())).setup().get();
        waitForImage(skipped);
        skipped.findViewById(R.id.ad_skip).performClick();
        assertEquals(MainTabActivity.class.getName(), SplashActivityTest.waitForStart(skipped).getComponent().getClassName());
        // The skip must reach the log server as an open_skip event.
        assertNotNull(Uploads.takeEvent(logServer, "open_skip", null, null));

        // 看广告：广告的参数交给主页
        LaunchAd viewed = Robolectric.buildActivity(LaunchAd.class, adIntent(images.url("/a.png").toString())).setup().get();
        waitForImage(viewed);
        viewed.findViewById(R.id.ad_button).performClick();
        Intent main = SplashActivityTest.waitForStart(viewed);
        assertEquals("https://example.com/ad", main.getStringExtra("link"));
        assertEquals("true", main.getStringExtra("adLaunchTag"));

        // 倒计时中按返回键离开：不再打开首页
        ActivityController<LaunchAd> back = Robolectric.buildActivity(LaunchAd.class, adIntent(images.url("/a.png").toString())).setup();
        waitForImage(back.get());
        back.get().onBackPressed();
        back.pause().stop().destroy();
        // With the activity destroyed, running out the three-second countdown must start nothing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(back.get()).getNextStartedActivity());
        images.shutdown();
        logServer.shutdown();
    }

    @Test
    public void aPictureArrivingOrFailingAfterSkipOrViewOpensTheHomeNoSecondTime() throws Exception {
        // No response is queued, so the picture request hangs on the server and the ad is still
        // without its image when skipped.
        MockWebServer images = imageServer(0);
        LaunchAd ad = Robolectric.buildActivity(LaunchAd.class, adIntent(images.url("/late.png").toString())).setup().get();
        // takeRequest blocks until the image request has reached the server, so the skip happens
        // while that request is in flight.
        images.takeRequest();
        ad.findViewById(R.id.ad_skip).performClick();
        assertEquals(MainTabActivity.class.getName(), SplashActivityTest.waitForStart(ad).getComponent().getClassName());
        // The picture is only answered now, after the home page has already been opened.
        images.enqueue(picture());

        // 查看详情后图片取失败（服务器断开）
        MockWebServer failing = imageServer(0);
        LaunchAd viewed = Robolectric.buildActivity(LaunchAd.class, adIntent(failing.url("/gone.png").toString())).setup().get();
        // Same pattern, except that the server is shut down after the view click, so the pending
        // request fails rather than succeeds.
        failing.takeRequest();
        viewed.findViewById(R.id.ad_button).performClick();
        assertEquals("true", SplashActivityTest.waitForStart(viewed).getStringExtra("adLaunchTag"));
        failing.shutdown();

        // About 1.5 seconds of sleeping and looper draining give the late picture and the failure
        // time to reach the main thread.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(ad).getNextStartedActivity());
        assertNull(Shadows.shadowOf(viewed).getNextStartedActivity());
        images.shutdown();
    }

    @Test
    public void unreachableImageGoesStraightHome() throws Exception {
        // Starting and then shutting down the server yields a URL whose port nothing listens on,
        // so the image load fails straight away.
        MockWebServer gone = new MockWebServer();
        gone.start();
        String url = gone.url("/a.png").toString();
        gone.shutdown();
        LaunchAd ad = Robolectric.buildActivity(LaunchAd.class, adIntent(url)).setup().get();
        assertEquals(MainTabActivity.class.getName(), SplashActivityTest.waitForStart(ad).getComponent().getClassName());
    }
}
