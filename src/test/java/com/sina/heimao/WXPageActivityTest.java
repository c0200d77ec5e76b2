/*
 * Exercises the general Weex page activity: how it chooses a bundle from a file link, an ad intent
 * or a bundleUrl extra, and how remote bundles are fetched through an HTTP proxy set with system
 * properties. It also covers how the location, permission and webViewModule modules and activity
 * results reach the page. Page subclasses the activity to expose its Weex instance and to record
 * the error code of a failed render. open builds and resumes the activity and drains the main
 * looper. Log events, including the APM report sent after consent, are read back from an Uploads
 * log server.
 */
package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.heimao.simalog.Uploads;
import com.sina.heimao.zccomponent.WXWeb;
import com.sina.heimao.zcmodule.WXPermission;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.utils.WXFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WXPageActivityTest {

    /** 测试里读页面实例 */
    public static class Page extends WXPageActivity {
        /**
         * Null until onException runs; it then holds the error code, for example "404" for a
         * failed fetch.
         */
        String renderError;

        WXSDKInstance instance() {
            return mInstance;
        }

        @Override
        public void onException(WXSDKInstance instance, String errCode, String msg) {
            renderError = errCode;
        }
    }

    private static Page open(Intent intent) {
        Page page = Robolectric.buildActivity(Page.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void opensLocalRemoteAndAdPagesAndClosesWithoutOne() {
        Page local = open(new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/protocol/userAgreement.html")));
        assertEquals("file://assets/protocol/userAgreement.html", local.instance().getBundleUrl());
        // A local asset link renders the asset's text as the template.
        assertEquals(WXFileUtils.loadAsset("protocol/userAgreement.html", local), local.instance().getTemplate());

        // The ad type picks the bundle, and the link "L" is appended as its url or id parameter.
        String[][] ads = {{"1", "file://assets/dist/views/otherArticle/article.js?url=L"},
                {"2", "file://assets/dist/views/tousu/tousuDetail.js?id=L"},
                {"3", "file://assets/dist/views/report/reportDetail.js?id=L"}};
        for (String[] ad : ads) {
            Page page = open(new Intent().putExtra("adLaunchTag", "true").putExtra("type", ad[0]).putExtra("link", "L"));
            assertEquals(ad[1], page.instance().getBundleUrl());
        }

        // With no page address at all, the activity shows a toast and finishes.
        Page empty = open(new Intent());
        assertEquals("page is empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** 本机的服务器充当 HTTP 代理，替 netchina 主机上的页面应答 */
    private static MockWebServer netchinaProxy() throws Exception {
        MockWebServer proxy = new MockWebServer();
        proxy.start();
        // These properties route plain HTTP through the mock server; stopProxy clears them so
        // later tests connect directly.
        System.setProperty("http.proxyHost", proxy.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        return proxy;
    }

    private static void stopProxy(MockWebServer proxy) throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.shutdown();
    }

    /** 远程页面（主机名带 netchina）经应用交给引擎的 HTTP 适配器取回后才显示；取不到时页面收到 onException；只在路径里带这个词的不从网络取 */
    @Test
    public void remotePagesAreFetchedThroughTheAppsAdapter() throws Exception {
        MockWebServer pages = netchinaProxy();
        // The first fetch gets a bundle, the second a 404.
        pages.enqueue(new MockResponse().setBody("// bundle"));
        pages.enqueue(new MockResponse().setResponseCode(404));
        String url = "http://cdn.netchina.example/page.js";
        Page remote = open(new Intent().putExtra("bundleUrl", url));
        // Through the proxy the request line holds the absolute URL of the page.
        assertEquals("GET " + url + " HTTP/1.1", pages.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
        Uploads.waitUntil(() -> remote.instance().getContainerView() != null);
        // In this setup the rendered container is a TextView whose text is the bundle URL, which
        // shows the fetched bundle was rendered.
        assertEquals(url, ((TextView) remote.instance().getContainerView()).getText().toString());

        Page missing = open(new Intent().putExtra("bundleUrl", url));
        // The 404 reaches the page through onException with code "404", and no container view is
        // created.
        Uploads.waitUntil(() -> "404".equals(missing.renderError));
        assertNull(missing.instance().getContainerView());

        // This URL points at the mock server's own host, with netchina only in its path; the
        // request count staying at 2 shows it was not fetched through the server.
        String elsewhere = pages.url("/netchina/page.js").toString();
        Page local = open(new Intent().putExtra("bundleUrl", elsewhere));
        assertEquals(elsewhere, local.instance().getBundleUrl());
        assertEquals(2, pages.getRequestCount());
        stopProxy(pages);
    }

    /** 扫码得到的 bundle 或 devtool 地址只在可调试的安装包里生效 */
    @Test
    public void scannedDebugLinksAreIgnoredInAReleaseBuild() {
        Page page = open(new Intent().putExtra("bundleUrl", "file://assets/protocol/privacyPolicy.html"));
        // The scanned text carries both a bundle address and a devtool address; the checks below
        // require that neither static field in WXEnvironment gets set.
        page.onActivityResult(com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://example.com/?bundle=http://example.com/b.js&_wx_devtool=ws://example.com"));
        assertNull(com.taobao.weex.WXEnvironment.sDynamicUrl);
        assertNull(com.taobao.weex.WXEnvironment.sRemoteDebugProxyUrl);
    }

    /** 在启动页上同意后，应用按 assets/apm_config.json 启动 APM：页面的请求（这里取不到）作为 apm 事件上报 */
    @Test
    public void afterConsentAPageRequestIsReportedAsAnApmEvent() throws Exception {
        MockWebServer logServer = Uploads.startLogServer();
        // One reply for the upload of the APM event.
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        MockWebServer pages = netchinaProxy();
        pages.enqueue(new MockResponse().setResponseCode(404));
        // Agreeing on a splash screen starts APM, so the page request has to come after this.
        SplashActivityTest.click(SplashActivityTest.dialog(SplashActivityTest.start(new Intent()), "agreement"), R.id.btn_agree);

        String url = "http://cdn.netchina.example/page.js";
        open(new Intent().putExtra("bundleUrl", url));
        // The failed fetch is reported as an _error event keyed by request_url, with et set to
        // "apm" and the HTTP code inside its attribute object.
        JSONObject event = Uploads.takeEvent(logServer, "_error", "request_url", url);
        assertNotNull(event);
        assertEquals("apm", event.getString("et"));
        assertEquals("404", event.getJSONObject("attribute").getString("http_code"));
        stopProxy(pages);
        logServer.shutdown();
    }

    @Test
    public void locationAnswersTheAddressOrAsksForThePermission() throws Exception {
        Page page = open(new Intent().putExtra("bundleUrl", "file://assets/protocol/privacyPolicy.html"));
        // The first getLocation call is made before any location permission is granted.
        SimpleJSCallback refused = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(page.instance(), "location", "initLocation");
        WXSDKEngine.callModuleMethod(page.instance(), "location", "getLocation", refused);
        ShadowLooper.idleMainLooper();
        // Without permission the callback receives a map with code 2; getValues lists the values
        // passed back, in order.
        assertEquals(2, ((java.util.Map<?, ?>) refused.getValues().get(0)).get("code"));

        // Granting both permissions and giving the shadow location manager an enabled GPS provider
        // with a current fix lets the second request succeed.
        Shadows.shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SimpleJSCallback located = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(page.instance(), "location", "initLocation");
        WXSDKEngine.callModuleMethod(page.instance(), "location", "getLocation", located);
        ShadowLooper.idleMainLooper();
        java.util.Map<?, ?> answer = (java.util.Map<?, ?>) located.getValues().get(0);
        // Robolectric 的 Geocoder 没有地址可给，这里只看定位成功和地址的各项都在
        assertEquals(1, answer.get("code"));
        // Success is code 1, with the address keys present even though their values may be empty.
        assertTrue(answer.keySet().containsAll(java.util.Arrays.asList("province", "city", "district")));
    }

    @Test
    public void permissionAnswerComesFromThePage() throws Exception {
        Page page = open(new Intent().putExtra("bundleUrl", "file://assets/protocol/privacyPolicy.html"));
        SimpleJSCallback callback = new SimpleJSCallback();
        // The callback is answered by onRequestPermissionsResult for REQUEST_STORAGE; the first
        // result grants both and is expected to give "true".
        WXSDKEngine.callModuleMethod(page.instance(), "permission", "requestPermission", callback);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        page.onRequestPermissionsResult(WXPermission.REQUEST_STORAGE, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        page.onRequestPermissionsResult(WXPermission.REQUEST_STORAGE, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("true", callback.getValues().get(0));
        // The second result denies both and is accepted as either "false" or "0".
        assertTrue(callback.getValues().get(1).equals("false") || callback.getValues().get(1).equals("0"));
    }

    @Test
    public void webViewModuleDrivesTheWebComponentAndItsFileChooser() throws Exception {
        Page page = open(new Intent().putExtra("bundleUrl", "file://assets/protocol/privacyPolicy.html"));
        // The web component is created with ref web1 and a src, which the WebView loads.
        WXWeb web = (WXWeb) WXSDKEngine.createComponent(page.instance(), "web", "web1",
                Collections.<String, Object>singletonMap("src", "https://example.com/a"));
        WebView webView = web.getHostView();
        assertEquals("https://example.com/a", Shadows.shadowOf(webView).getLastLoadedUrl());

        // webViewModule methods find the component by its ref, "web1".
        WXSDKEngine.callModuleMethod(page.instance(), "webViewModule", "postMessage", "web1", "hello");
        // The message is passed to the page as a quoted JSON string inside the evaluated script.
        assertTrue(Shadows.shadowOf(webView).getLastEvaluatedJavascript().contains("\"hello\""));
        WXSDKEngine.callModuleMethod(page.instance(), "webViewModule", "reload", "web1");
        assertEquals(1, Shadows.shadowOf(webView).getReloadInvocations());
        // The shadow reports that the view can go back before goBack is called.
        Shadows.shadowOf(webView).setCanGoBack(true);
        WXSDKEngine.callModuleMethod(page.instance(), "webViewModule", "goBack", "web1");
        assertEquals(1, Shadows.shadowOf(webView).getGoBackInvocations());

        // A one-element array lets the lambda store its result; the static uploadMessageAboveL is
        // the callback that receives the chosen URIs.
        final Uri[][] chosen = new Uri[1][];
        WXPageActivity.uploadMessageAboveL = uris -> chosen[0] = uris;
        Uri picked = Uri.parse("content://media/external/images/1");
        // A file-chooser result carrying a data URI must reach that callback with the URI as its
        // first element.
        page.onActivityResult(WXWeb.FILE_CHOOSER_RESULT_CODE, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(chosen[0]);
        assertEquals(picked, chosen[0][0]);
    }
}
