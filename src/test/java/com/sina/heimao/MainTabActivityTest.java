/*
 * Checks the tab screen: the five tab labels, the page each tab shows, the tab chosen by a
 * tabindex extra, leaving with two back presses, and the badge and showTab modules that Weex pages
 * call. start builds the activity and drains the main looper so work posted during setup has run.
 * currentPage reads the visible text inside the tab content, which in these tests is the address
 * of the page the tab shows. Tab clicks are checked against events read back from the Uploads log
 * server.
 */
package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.heimao.simalog.Uploads;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * setup takes the activity through create, start and resume; the extra idle runs messages
     * posted along the way.
     */
    private static MainTabActivity start(Intent intent) {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    /** 当前标签页显示的页面地址 */
    private static String currentPage(MainTabActivity tabs) {
        ViewGroup content = tabs.findViewById(android.R.id.tabcontent);
        List<View> views = new ArrayList<>();
        views.add(content);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown()) {
                return ((TextView) view).getText().toString();
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
    }

    @Test
    public void fiveTabsRenderTheirPagesAndReportTheirClicks() throws Exception {
        MockWebServer logServer = Uploads.startLogServer();
        // One reply for the upload of the tab-click event.
        logServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        MainTabActivity tabs = start(new Intent());
        // The middle tab is expected to carry an empty label.
        String[] texts = {"首页", "红黑榜", "", "帮帮团", "我的"};
        assertEquals(5, tabs.mTabHost.getTabWidget().getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(texts[i], ((TextView) tabs.mTabHost.getTabWidget().getChildTabViewAt(i)
                    .findViewById(R.id.tab_item_tv)).getText().toString());
        }
        // The first tab is selected on start and shows the index page.
        assertEquals("file://assets/dist/views/index/index.js", currentPage(tabs));

        tabs.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.mTabHost.getCurrentTab());
        assertEquals("file://assets/dist/views/rank/rankIndex.js", currentPage(tabs));
        // Clicking tab 1 must be logged as index_bar with tab set to hongheibang.
        assertNotNull(Uploads.takeEvent(logServer, "index_bar", "tab", "hongheibang"));
        logServer.shutdown();
    }

    @Test
    public void tabIndexExtraOpensThatTabAndBackTwiceLeaves() {
        // The extra is a string; "3" selects the fourth tab.
        MainTabActivity tabs = start(new Intent().putExtra("tabindex", "3"));
        assertEquals(3, tabs.mTabHost.getCurrentTab());

        // The first back press only shows a toast and leaves the activity running; the second
        // press right after it finishes the activity.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void badgeAndShowTabModulesDriveTheTabs() throws Exception {
        MainTabActivity tabs = start(new Intent());
        // Module calls need an instance; its context is the tab activity, which is what the
        // modules act on.
        WXSDKInstance page = new WXSDKInstance(tabs);
        WXSDKEngine.callModuleMethod(page, "badge", "showBadge");
        // item4Dot is a static view on MainTabActivity, so the test reads it directly after each
        // module call.
        assertEquals(View.VISIBLE, MainTabActivity.item4Dot.getVisibility());
        WXSDKEngine.callModuleMethod(page, "badge", "hideBadge");
        assertEquals(View.INVISIBLE, MainTabActivity.item4Dot.getVisibility());

        // showtab takes the target tab index as its argument; the looper is drained before the
        // current tab is checked.
        WXSDKEngine.callModuleMethod(page, "showTab", "showtab", 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.mTabHost.getCurrentTab());
    }
}
