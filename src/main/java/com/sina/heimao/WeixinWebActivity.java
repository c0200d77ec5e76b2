/*
 * Shows a web page in a JS-bridge WebView and waits for the page to call the altValidateCallback
 * handler. The page's payload is then passed to the WBAuthActivity login callback and the screen
 * closes. The URL comes from the weixinweburl extra, the user agent gets an app marker appended,
 * and the back view closes the screen.
 */
package com.sina.heimao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.weex.commons.AbsWeexActivity;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.sina.heimao.login.WBAuthActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.NestedContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinWebActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor,View.OnClickListener {

    private static final String TAG = "WebViewJavascriptBridge";
    private WVJBWebView webView;
    private Drawable leftImage;
    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url;
        Intent intent = getIntent();
        url = intent.getStringExtra("weixinweburl");
        setContentView(R.layout.weixin_web);
        backView = this.findViewById(R.id.ll_back);
        backView.setOnClickListener(this);
        webView = (WVJBWebView) this.findViewById(R.id.webView);
        String userAgent = webView.getSettings().getUserAgentString(); //客户端识别
        // Appends an app marker to the default user agent so the loaded site can tell the app
        // apart from a browser.
        webView.getSettings().setUserAgentString(userAgent +" (heimao-app/2.0.3)");//设置user-agent
        webView.loadUrl(url);
        webView.setWebViewClient(new CustomWebViewClient(webView));
        // Answers the page with "true" at once, then passes the raw payload string to the login
        // callback and closes. If the payload is not valid JSON, the exception skips both steps
        // and the screen stays open.
        webView.registerHandler("altValidateCallback", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback responseCallback) {
                responseCallback.callback("true");
                Map params = new HashMap();
                try {
                    JSONObject obect = new JSONObject(data.toString());
                    String alt = obect.optString("alt");
                    params.put("alt",alt);
                    WBAuthActivity.logincallback.invoke(data.toString());
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ll_back) {
            finish();
        }
    }

    /**
     * Passes URL handling on unchanged to the bridge client, which was built with this WebView.
     */
    public class CustomWebViewClient extends WVJBWebViewClient {
        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            return super.shouldOverrideUrlLoading(webview, url);
        }
    }


}
