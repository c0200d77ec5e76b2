/*
 * Tests the splash screen: the consent dialog, what agreeing, disagreeing and its two links lead
 * to, and the launch-ad path taken once consent is on record. start builds the activity and drains
 * the main looper; dialog finds a DialogFragment by its tag, "agreement" or "browse"; click
 * presses a view inside it and drains again. waitForStart, shared with LaunchAdTest, polls until
 * the activity has started another one and returns that intent. Network calls are answered by
 * MockWebServer, reached either by pointing GKUrl's host at it or through a default ProxySelector
 * that routes every URI to it.
 */
package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garlavio.gklibrary.api.GKUrl;
import com.sina.heimao.hook.InterceptMethodAdapter;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.simalog.Uploads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static SplashActivity start(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return splash;
    }

    /**
     * Returns null when no fragment with that tag is attached, which the later-starts case uses to
     * show that the consent dialog was skipped.
     */
    static DialogFragment dialog(SplashActivity splash, String tag) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * requireView throws if the fragment has no view yet, so this is only usable once the dialog
     * has been shown.
     */
    static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void agreeingFetchesTheSwitchesAndOpensTheTabsWithTheLink() throws Exception {
        // Two replies, one for each switch request sent after agreeing.
        MockWebServer gkServer = new MockWebServer();
        gkServer.enqueue(new MockResponse().setBody("{\"code\":0,\"hit\":{}}"));
        gkServer.enqueue(new MockResponse().setBody("{\"code\":0,\"hit\":{}}"));
        gkServer.start();
        // The trailing slash is stripped from the server's root URL so paths appended to the host
        // do not end up with a double slash.
        GKUrl.GK_HOST_HTTP = gkServer.url("").toString().replaceAll("/$", "");
        SplashActivity splash = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sinaheimao://x?jumptype=index")));
        DialogFragment consent = dialog(splash, "agreement");
        assertTrue(consent.getDialog().isShowing());

        click(consent, R.id.btn_agree);
        // 同意后马上取灰度开关和实验
        String first = gkServer.takeRequest(5, TimeUnit.SECONDS).getPath();
        String second = gkServer.takeRequest(5, TimeUnit.SECONDS).getPath();
        assertTrue(first + " " + second, (first + second).contains("/gk/match") && (first + second).contains("/qe/match"));
        gkServer.shutdown();
        // Agreeing stores false under isPrivateParamForbidden (read with a default of true) and
        // clears the interception flag.
        assertFalse(SharedPreferenceUtil.getBooleanPref(splash, "isPrivateParamForbidden", true));
        assertFalse(InterceptMethodAdapter.intercept);
        Intent main = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The deep link URI is handed to the tab activity unchanged, as its data.
        assertEquals("sinaheimao://x?jumptype=index", main.getDataString());

        // 主页把链接交给文章页
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        // 200 ms of looper time lets the tab activity act on the link by opening the article page.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent article = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(WXArticleActivity.class.getName(), article.getComponent().getClassName());
    }

    /** 一边运行主线程消息一边等下一个启动的页面，最多 5 秒 */
    static Intent waitForStart(android.app.Activity activity) throws Exception {
        // peek leaves the intent queued, so the following getNextStartedActivity both returns and
        // consumes it.
        Uploads.waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** 之后的启动不再弹框，先要开屏广告（经代理由 MockWebServer 回答 launch_ad_server），有图片就进广告页，3 秒后进主页 */
    @Test
    public void laterStartsShowTheLaunchAdThenTheTabs() throws Exception {
        // With consent already recorded, the splash skips the dialog and requests the launch ad.
        SharedPreferenceUtil.setBooleanPref(RuntimeEnvironment.getApplication(), "isPrivateParamForbidden", false);
        MockWebServer adServer = new MockWebServer();
        adServer.start();
        // The ad JSON points its image at the same server, so the two queued replies answer the ad
        // request first and the picture request second.
        adServer.enqueue(new MockResponse().setBody("{\"img\":\"" + adServer.url("/ad.png") + "\",\"type\":\"2\",\"link\":\"7\"}"));
        adServer.enqueue(LaunchAdTest.picture());
        ProxySelector system = ProxySelector.getDefault();
        // Every URI goes to the mock server as a proxy, so requests for the real ad host land
        // there; the finally block restores the previous selector for the other tests.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(adServer.toProxyAddress());
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            SplashActivity splash = start(new Intent());
            assertNull(dialog(splash, "agreement"));
            Intent adPage = waitForStart(splash);
            // Through a proxy the request line carries the full URL, so it starts with the
            // configured launch_ad_server address.
            assertTrue(adServer.takeRequest().getRequestLine().startsWith("GET " + splash.getString(R.string.launch_ad_server)));
            assertEquals(LaunchAd.class.getName(), adPage.getComponent().getClassName());
            // The type from the ad JSON is passed on as an extra, together with the launch flag.
            assertEquals("2", adPage.getStringExtra("type"));
            assertEquals("true", adPage.getStringExtra("adLaunchTag"));

            LaunchAd ad = Robolectric.buildActivity(LaunchAd.class, adPage).setup().get();
            LaunchAdTest.waitForImage(ad);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(MainTabActivity.class.getName(), waitForStart(ad).getComponent().getClassName());
        } finally {
            ProxySelector.setDefault(system);
            adServer.shutdown();
        }
    }

    @Test
    public void disagreeingOffersBrowseModeWithFakedIds() {
        // A real ANDROID_ID is stored first so the last assertion can show it being replaced.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "real-id");
        SplashActivity splash = start(new Intent());
        click(dialog(splash, "agreement"), R.id.btn_disagree);
        DialogFragment browse = dialog(splash, "browse");
        assertNotNull(browse);

        // btnLeft in the browse dialog enters browse mode, which opens the tabs.
        click(browse, R.id.btnLeft);
        assertEquals(MainTabActivity.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After declining, isPrivateParamForbidden reads true and PrivacyHook.getString returns an
        // empty string in place of the stored ANDROID_ID.
        assertTrue(SharedPreferenceUtil.getBooleanPref(splash, "isPrivateParamForbidden", true));
        assertEquals("", PrivacyHook.getString(splash.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        SplashActivity splash = start(new Intent());
        // Each pair holds a view id name and the title the protocol page should show for that
        // link.
        String[][] links = {{"tv_agreement1", "用户协议"}, {"tv_agreement2", "隐私政策"}};
        for (String[] link : links) {
            // The agreement dialog is looked up again on each round; the test relies on it still
            // being attached after the first link has opened its page.
            click(dialog(splash, "agreement"), link[0].equals("tv_agreement1") ? R.id.tv_agreement1 : R.id.tv_agreement2);
            Intent page = Shadows.shadowOf(splash).getNextStartedActivity();
            // The page URL travels in the protocolurl extra and must equal the string resource for
            // that link.
            assertEquals(splash.getString(link[0].equals("tv_agreement1") ? R.string.userAgreement : R.string.privacyPolicy),
                    page.getStringExtra("protocolurl"));
            ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, page).setup().get();
            assertEquals(link[1], ((TextView) protocol.findViewById(R.id.a_text_title)).getText().toString());
        }
    }
}
