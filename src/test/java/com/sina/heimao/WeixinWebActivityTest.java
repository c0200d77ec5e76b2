/*
 * Checks the flow in which a web page, opened while a Weibo login is pending, answers that login.
 * A script first asks the login module for a Weibo login, then asks the web module to open a URL.
 * The test builds the started WeixinWebActivity from the recorded intent and delivers a bridge
 * message to its web view. It expects the pending login callback to receive the message's data and
 * the page to finish.
 */
package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gzsll.jsbridge.WVJBWebView;
import com.sina.heimao.login.WBAuthActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WeixinWebActivityTest {

    @Test
    public void pageOpenedByWebModuleHandsItsValidationToTheLoginCallbackAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        SimpleJSCallback login = new SimpleJSCallback();
        // Starts the Weibo login first, so the login callback is pending before the web page
        // exists; the page later answers this callback, not its own.
        WXSDKEngine.callModuleMethod(instance, "stWeekLoginModule", "openURL", "weiboLoginAction", login);
        assertEquals(WBAuthActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SimpleJSCallback opened = new SimpleJSCallback();
        // The web module answers its own callback with "true" and starts WeixinWebActivity;
        // Robolectric only records the start, so the intent is taken and built by hand below.
        WXSDKEngine.callModuleMethod(instance, "webModule", "openURL", "https://example.com/validate", opened);
        assertEquals(Collections.singletonList("true"), opened.getValues());
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WeixinWebActivity.class.getName(), intent.getComponent().getClassName());
        WeixinWebActivity page = Robolectric.buildActivity(WeixinWebActivity.class, intent).setup().get();
        WVJBWebView webView = page.findViewById(R.id.webView);
        assertEquals("https://example.com/validate", Shadows.shadowOf(webView).getLastLoadedUrl());

        // The handler's payload is itself a JSON string, nested as a string inside the message's
        // data field.
        String data = new JSONObject().put("alt", "ok").toString();
        // The message carries the bridge's three fields: the handler name the page listens for,
        // the payload and a callback id.
        String message = new JSONObject().put("handlerName", "altValidateCallback")
                .put("data", data).put("callbackId", "c1").toString();
        // Delivers the message as a navigation to the wvjb scheme. Uri.encode keeps the JSON's
        // quotes and braces intact inside the m query parameter.
        Shadows.shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "wvjb://message?m=" + Uri.encode(message));

        // The payload string reaches the earlier login callback unchanged, and answering it also
        // finishes the page.
        assertEquals(Collections.singletonList(data), login.getValues());
        assertTrue(page.isFinishing());
    }
}
