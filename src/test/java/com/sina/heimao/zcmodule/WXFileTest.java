/*
 * Drives the file module's photo upload from a page call. The module starts a picker activity, the
 * test answers it with ClipData holding PNG files written to the cache directory, and the module
 * then posts each picture to a MockWebServer. A SimpleJSCallback collects every value the module
 * sends back, and the test checks their order: a total count first, a cover entry with the first
 * picture's size, and the last server reply at the end. A non-JSON reply instead yields a failure
 * value. A second test checks that two image component types build ImageView host views.
 */
package com.sina.heimao.zcmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WXFileTest {

    /**
     * Writes a blank bitmap of the given size as PNG and returns its file Uri, so a 4 by 3 picture
     * lets the cover size be checked.
     */
    private static Uri picture(Activity activity, String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** 页面选图上传：选图页交回这些图片 */
    private static SimpleJSCallback upload(Activity activity, String uploadUrl, Uri... pictures) throws Exception {
        SimpleJSCallback callback = new SimpleJSCallback();
        // Starts the upload as a page would, with type "photo", the target URL, the callback and
        // an empty last argument.
        WXSDKEngine.callModuleMethod(new WXSDKInstance(activity), "file", "getFile", "photo", uploadUrl, callback, "");
        // Lets the module's queued main-thread work run so that it starts the picker.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The first picture opens the ClipData and the others are added as items; at least one
        // picture is required, or pictures[0] throws.
        ClipData clip = ClipData.newRawUri("picked", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivers the pictures as an OK result to the module's pending request.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        return callback;
    }

    /**
     * Polls for up to about 5 seconds and returns quietly on timeout; callers make their own
     * assertions afterwards.
     */
    private static void waitFor(SimpleJSCallback callback, Object value) throws Exception {
        for (int i = 0; i < 100 && !callback.getValues().contains(value); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void pickedPhotosAreUploadedOneByOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both storage permissions are granted up front, so permission checks pass during the
        // picture upload.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MockWebServer server = new MockWebServer();
        // One reply per picture, served in upload order.
        server.enqueue(new MockResponse().setBody("{\"n\":1}"));
        server.enqueue(new MockResponse().setBody("{\"n\":2}"));
        server.start();
        String uploadUrl = server.url("/upload_pic").toString();

        SimpleJSCallback callback = upload(activity, uploadUrl, picture(activity, "a.png", 4, 3), picture(activity, "b.png", 2, 2));

        // Two separate requests are expected, one for each picture; a null second request fails
        // the assertNotNull below.
        RecordedRequest first = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
        RecordedRequest second = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(second);
        assertEquals(uploadUrl, first.getHeader("Referer"));
        // Each picture is sent as a multipart part named imgfile.
        assertTrue(first.getBody().readUtf8().contains("name=\"imgfile\""));
        waitFor(callback, "{\"n\":2}");
        List<Object> values = callback.getValues();
        // The first value reported is the picture count followed by "total".
        assertEquals("2total", values.get(0));
        JSONObject cover = null;
        for (Object value : values) {
            // Takes the first value that mentions cover; the size checks below expect it to
            // describe a.png, the 4 by 3 picture.
            if (String.valueOf(value).contains("cover") && cover == null) {
                cover = new JSONObject(String.valueOf(value));
            }
        }
        assertEquals(4, cover.getInt("width"));
        assertEquals(3, cover.getInt("height"));
        // The last value is the second server reply exactly as received.
        assertEquals("{\"n\":2}", values.get(values.size() - 1));

        // 服务器回的不是 JSON：这张记为失败
        server.enqueue(new MockResponse().setBody("<html>error</html>"));
        SimpleJSCallback failed = upload(activity, uploadUrl, picture(activity, "c.png", 2, 2));
        // With a single picture and an HTML reply, the callback is expected to receive "0fail".
        waitFor(failed, "0fail");
        assertTrue(failed.getValues().contains("0fail"));
        server.shutdown();
    }

    @Test
    public void imageComponentsMakeTheirHostViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);
        for (String type : new String[]{"gifImage", "baseImage"}) {
            // The cast fails the test if either component's host view is not an ImageView.
            ImageView view = (ImageView) WXSDKEngine.createComponent(page, type, type + "1",
                    Collections.<String, Object>emptyMap()).getHostView();
            assertNotNull(view);
        }
    }
}
