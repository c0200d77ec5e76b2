/*
 * Opens the article activity with sinaheimao deep links and checks which Weex bundle URL it
 * renders, with the link's query parameters carried into that URL. Home-type links are checked to
 * open the tab screen with a tabindex extra instead. Page subclasses the activity only to expose
 * its mInstance field.
 */
package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.sina.heimao.simalog.Uploads;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WXArticleActivityTest {

    /** 测试里读页面实例 */
    public static class Page extends WXArticleActivity {
        /**
         * Package-private accessor for the Weex instance that renders the page.
         */
        WXSDKInstance instance() {
            return mInstance;
        }
    }

    private static Page open(String link) {
        Page page = Robolectric.buildActivity(Page.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void deepLinksRenderTheirPagesWithTheirParameters() throws Exception {
        MockWebServer logServer = Uploads.startLogServer();
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        assertEquals("file://assets/dist/views/company/companyDetail.js?id=7",
                open("sinaheimao://x?jumptype=company&id=7").instance().getBundleUrl());
        // Opening a company page logs a complaint_company event carrying the company id.
        assertNotNull(Uploads.takeEvent(logServer, "complaint_company", "companyid", "7"));

        String[][] links = {
                {"jumptype=storeaddr&name=n", "store/storeIndex.js?name=n"},
                {"jumptype=report&id=3", "report/reportDetail.js?id=3"},
                {"jumptype=tousuForm&id=1&type=2", "tousu/tousuForm.js?id=1&type=2&_from=wxarticle"},
                {"jumptype=tousuOrder&id=1&title=t", "tousu/tousuPPP.js?id=1&title=t"},
                {"jumptype=userInfo", "me/userInfo.js"}};
        for (String[] link : links) {
            assertEquals("file://assets/dist/views/" + link[1],
                    open("sinaheimao://x?" + link[0]).instance().getBundleUrl());
        }
        logServer.shutdown();
    }

    @Test
    public void homeLinksOpenTheirTab() {
        // Each jumptype maps to a tabindex string; an unknown type still opens the tabs, but the
        // extra is absent and reads as null.
        String[][] links = {{"index", "0"}, {"usercenter", "2"}, {"unknown", null}};
        for (String[] link : links) {
            Page page = open("sinaheimao://x?jumptype=" + link[0]);
            Intent main = Shadows.shadowOf(page).getNextStartedActivity();
            assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(link[1], main.getStringExtra("tabindex"));
        }
    }
}
