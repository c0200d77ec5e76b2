package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.gzsll.jsbridge.WVJBWebView;
import com.sina.heimao.login.WBAuthActivity;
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
    public void validationMessageReachesTheLoginCallbackAndCloses() throws Exception {
        SimpleJSCallback login = new SimpleJSCallback();
        WBAuthActivity.logincallback = login;
        WeixinWebActivity page = Robolectric.buildActivity(WeixinWebActivity.class,
                new Intent().putExtra("weixinweburl", "https://example.com/validate")).setup().get();
        WVJBWebView webView = page.findViewById(R.id.webView);

        String data = new JSONObject().put("alt", "ok").toString();
        String message = new JSONObject().put("handlerName", "altValidateCallback")
                .put("data", data).put("callbackId", "c1").toString();
        Shadows.shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "wvjb://message?m=" + Uri.encode(message));

        assertEquals(Collections.singletonList(data), login.getValues());
        assertTrue(page.isFinishing());
    }
}
