/*
 * Checks the share module's flows after the application's post-consent initialisation. The share
 * board's choices depend on which apps are installed, a picked target hands off to that app's SDK,
 * and the result coming back through the entry activities reaches the page's callback. install
 * fakes an installed app with a launcher activity, boardItems and pick read and click the latest
 * AlertDialog, and handBackWeChatShare replays a share response into WXEntryActivity. Other tests
 * call methods directly on a WXShareModule whose fields are set by hand, covering the Douyin
 * picture path, a failed screenshot and saving to the gallery.
 */
package com.sina.heimao.zcmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.sina.heimao.WXApplication;
import com.sina.heimao.douyinapi.DouYinEntryActivity;
import com.sina.heimao.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WXShareModuleTest {
    private Activity activity;
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        // 用户同意后启动分享 SDK
        ((WXApplication) RuntimeEnvironment.getApplication()).initAfterAgree();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every module call in these tests uses this page instance, which is bound to the test
        // activity.
        instance = new WXSDKInstance(activity);
    }

    /**
     * Registers the package plus a MAIN/LAUNCHER activity, so package-manager queries for
     * launchable apps see it as installed.
     */
    private void install(final String app) {
        ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = app;
        packages.installPackage(info);
        ComponentName main = new ComponentName(app, app + ".Main");
        packages.addActivityIfNotPresent(main);
        // An anonymous IntentFilter subclass whose initializer adds the launcher category inline.
        packages.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
    }

    private static String params(String sharetype, String img) throws Exception {
        return new JSONObject().put("wx_title", "标题").put("wx_desc", "描述").put("url", "https://t.cn/x")
                .put("sharetype", sharetype).put("sn", "88").put("text", "看看").put("img", img)
                .put("douyin_title", "投诉").toString();
    }

    private static List<String> boardItems() {
        // Always reads the most recent dialog, so it must be called after the share board was
        // shown; the cast fails if that dialog is not an AlertDialog.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = Shadows.shadowOf(board).getItems();
        String[] words = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            words[i] = items[i].toString();
        }
        return Arrays.asList(words);
    }

    private static void pick(String word) {
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // If the word is not on the board, indexOf gives -1.
        Shadows.shadowOf(board).clickOnItem(boardItems().indexOf(word));
        // Lets the work started by the click run before the test continues.
        ShadowLooper.idleMainLooper();
    }

    private static void handBackWeChatShare(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        android.os.Bundle bundle = new android.os.Bundle();
        // Serialises the response into a bundle, and command_type marks it as a send-message reply
        // for the entry activity to route.
        resp.toBundle(bundle);
        bundle.putInt("command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        // Building the activity with setup runs its creation, which handles the bundled response.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup();
    }

    @Test
    public void linkShareOffersWeiboAndWeChatAndHandsTheResultToTheScript() throws Exception {
        SimpleJSCallback closed = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "shareModule", "weexShare", params("1", "https://t.cn/p.png"), closed);
        // Without the WeChat package installed, only the Weibo entry is offered.
        assertEquals(Collections.singletonList("新浪微博"), boardItems());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the board without a choice sends a single empty string to the callback.
        assertEquals(Collections.singletonList(""), closed.getValues());

        install("com.tencent.mm");
        SimpleJSCallback shared = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "shareModule", "weexShare", params("1", "https://t.cn/p.png"), shared);
        // After install, the three WeChat targets follow Weibo in this order.
        assertEquals(Arrays.asList("新浪微博", "微信", "微信朋友圈", "微信收藏"), boardItems());
        pick("微信");
        // The OK code is expected to reach the page as "success".
        handBackWeChatShare(BaseResp.ErrCode.ERR_OK);
        assertEquals(Collections.singletonList("success"), shared.getValues());

        SimpleJSCallback cancelled = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "shareModule", "weexShare", params("1", "https://t.cn/p.png"), cancelled);
        pick("微信朋友圈");
        // A cancelled share is expected to reach the page as "cancel".
        handBackWeChatShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(Collections.singletonList("cancel"), cancelled.getValues());
    }

    @Test
    public void pictureShareDownloadsTheImageIntoTheWeiboMessage() throws Exception {
        // The Weibo package must look installed for the share to be handed to its app.
        install(WBAPIFactory.WEIBO_PACKAGE);
        // A short byte body, compared byte for byte with what reaches the share intent.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.start();
        WXSDKEngine.callModuleMethod(instance, "shareModule", "weexShareNew2",
                params("2", server.url("/p.png").toString()), new SimpleJSCallback());
        pick("新浪微博");

        Intent toWeibo = null;
        // The image is downloaded off the main thread, so this polls for up to about 5 seconds,
        // running main-thread tasks and checking for a started activity.
        for (int i = 0; i < 100 && toWeibo == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            toWeibo = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // The message text is the text parameter directly followed by the url parameter.
        assertEquals("看看https://t.cn/x", toWeibo.getStringExtra("text"));
        assertArrayEquals(png, toWeibo.getByteArrayExtra("image"));
        server.shutdown();
    }

    @Test
    public void douyinGetsThePicturePathAndItsResultReachesTheScript() throws Exception {
        install(DouYinOpenApiFactory.DOUYIN_PACKAGE);
        SimpleJSCallback callback = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "shareModule", "weexShareNew2", params("3", "https://t.cn/p.png"), callback);
        // A second module instance with fields set by hand, which calls the Douyin picture share
        // directly; the callback from the earlier module call is still expected to receive the
        // result.
        WXShareModule module = new WXShareModule();
        module.mWXSDKInstance = instance;
        module.pagestr = "picstr";
        module.shareDouyinPic(new UMImage(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        Intent toDouyin = Shadows.shadowOf(activity).getNextStartedActivity();
        String path = toDouyin.getStringArrayListExtra("image_paths").get(0);
        // The picture is handed over as a file provider content URI, not as a raw path.
        assertTrue(path, path.startsWith("content://com.sina.heimao.fileprovider/"));

        // An entry activity with the share response type and error code 0 stands for a successful
        // return from the app.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()
                .putExtra("resp_type", Share.TYPE).putExtra("error_code", 0)).setup();
        assertEquals(Collections.singletonList("success"), callback.getValues());
    }

    /** 截图失败（网页量不出大小）时回调 fail，截图用的网页也从窗口移除 */
    @Test
    public void failedScreenshotAnswersFailAndLeavesNoWebView() throws Exception {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        // The child count before the screenshot, to show later that the temporary web view was
        // removed again.
        int children = decor.getChildCount();
        SimpleJSCallback callback = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "shareModule", "getScreenPic", "https://example.com/", callback);
        // Expects the module to have put its web view first among the decor view's children.
        android.webkit.WebView web = (android.webkit.WebView) decor.getChildAt(0);
        // Finishes loading by hand, since no page is really loaded here; the page then reports no
        // usable size.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/");
        // Advances the main looper by 300 ms so tasks the module posted with a delay also run.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("fail"), callback.getValues());
        // The same child count means the web view was taken out of the window after the failure.
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void savePicWritesTheScreenshotToTheGallery() throws Exception {
        WXShareModule module = new WXShareModule();
        module.mWXSDKInstance = instance;
        // Sets the screenshot directly, so savePic runs without a capture step.
        module.screenBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SimpleJSCallback callback = new SimpleJSCallback();
        module.savePic(callback);

        assertEquals(Collections.singletonList("success"), callback.getValues());
        android.content.ContentValues inserted = Shadows.shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues();
        assertEquals("heimao", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // The saved image is named heimao and typed image/JPEG.
        assertEquals("image/JPEG", inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }
}
